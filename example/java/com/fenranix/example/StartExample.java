package com.fenranix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.internal.FacebookInitProvider;
import com.fenranix.auth.FacebookGraphStandIn;
import com.fenranix.auth.R;
import com.fenranix.auth.activity.GuestLoginPromptActivity;
import com.fenranix.auth.activity.LoginMainActivity;
import com.fenranix.auth.backend.FenranixBackend;
import com.fenranix.auth.utils.ShadowFirebaseInstallations;
import com.fenranix.auth.utils.ShadowGoogleApiAvailability;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.provider.FirebaseInitProvider;

import net.garrimex.server.HelpDeskServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * Starts the example game on Robolectric, the Android host here (`mvn -B -q -Pexample test`): the
 * back-end and help-desk stand-ins on 127.0.0.1, the game, then a guest login as a player does it
 * (the guest button on the login screen, then continue on the guest prompt). The Robolectric device
 * has no Google Play services, so the tests' ShadowGoogleApiAvailability answers "available", and
 * ShadowFirebaseInstallations plays Google's installations server (getId answers an id it makes).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseInstallations.class})
public class StartExample {
    static final String APPID = "G01";
    static final String APP_KEY = "example-key";

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The back end is given the same APP_KEY that the game sets as its prop. Both servers
        // start before the game, whose login calls them, and the finally block stops both even
        // when the test fails.
        FenranixBackend backend = new FenranixBackend(APP_KEY).start();
        HelpDeskServer helpDesk = new HelpDeskServer(app.getString(R.string.garrimex_app_id), app.getString(R.string.garrimex_app_key),
                app.getString(R.string.garrimex_cipher_key), 3_600_000L).start(HelpDeskServer.DEFAULT_PORT);
        try {
            // Facebook's Graph server is answered in the JVM; Android starts Facebook's and Firebase's init providers with the process
            FacebookGraphStandIn.install();
            // The providers are set up before the game is built, as Android would do when the
            // process starts.
            Robolectric.setupContentProvider(FacebookInitProvider.class, "com.fenranix.auth.FacebookInitProvider");
            Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.fenranix.auth.firebaseinitprovider");
            ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
            ExampleGame game = Robolectric.buildActivity(ExampleGame.class).setup().get();
            Activity login = open(LoginMainActivity.class);
            login.findViewById(R.id.btn_guest_login).performClick();
            Activity prompt = open(GuestLoginPromptActivity.class);
            prompt.findViewById(R.id.btn_ok).performClick();
            // One 20-second deadline covers both waits below.
            long deadline = System.currentTimeMillis() + 20_000;
            while (game.sdk.lastReport("loginDone") == null && System.currentTimeMillis() < deadline) {
                // Tasks posted to Robolectric's main looper run only when the test thread idles
                // it. The sleep gives other threads time to answer.
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            if (game.sdk.lastReport("loginDone") == null) throw new AssertionError("no login result");
            // The sid can reach the back end after loginDone is reported, so it gets its own wait.
            while (backend.getRequests("/supersdk/IcanUser/sendSid").isEmpty() && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
            // If the sendSid wait ran out, get(0) throws IndexOutOfBoundsException on the empty
            // list.
            System.out.println("[example] Firebase installation id: " + FirebaseInstallations.getInstance().getId().getResult()
                    + ", guest uuid sent: " + backend.getRequests("/supersdk/IcanUser/login").get(0).get("uuid")
                    + ", device id sent with the sid: " + backend.getRequests("/supersdk/IcanUser/sendSid").get(0).get("device_id"));
        } finally {
            helpDesk.stop();
            backend.stop();
        }
    }

    /** Builds the screen the SDK started last and prints which one opened. */
    static <T extends Activity> T open(Class<T> screen) {
        // getNextStartedActivity removes the intent it returns, so each open takes the next
        // started screen in order.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + ", got " + intent);
        }
        System.out.println("[example] screen opened: " + screen.getSimpleName());
        // The screen is built with the SDK's own intent, so its extras reach it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
