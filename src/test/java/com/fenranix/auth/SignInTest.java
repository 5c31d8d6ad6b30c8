/*
 * Tests each sign-in route the SDK offers and holds the helpers PurchaseTest shares: Cb records
 * callbacks, tick advances the clock, await polls, text reads strings and googleResult builds
 * Google result Intents. Setup matches PurchaseTest: a local back end, a freshly made and
 * initialized SuperSDKManager, cleared preferences. Provider screens are never run; a test reads
 * the Intent the SDK started, then hands a result back through handleSingleSignIn with that
 * request code, as a game's onActivityResult would. Login requests are checked by their index in
 * the back end's record, so each test depends on the order of its own sign-ins.
 */
package com.fenranix.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.internal.FacebookInitProvider;
import com.facebook.login.LoginClient;
import com.fenranix.auth.activity.GooglePlayServiceActivity;
import com.fenranix.auth.activity.GuestBindingActivity;
import com.fenranix.auth.activity.MemberArticleActivity;
import com.fenranix.auth.backend.FenranixBackend;
import com.fenranix.auth.billing.BillingServices;
import com.fenranix.auth.listener.PurchaseCallback;
import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.model.callback.Info;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.provider.FirebaseInitProvider;
import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.auth.LineLoginActivity;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.function.BooleanSupplier;

/** [signin] jobs, driven as a game drives them through SuperSDKManager against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * The same key is given to the back end and to initialize, here and in PurchaseTest.
     */
    static final String GAME_KEY = "signpay-key";

    FenranixBackend backend;
    Activity game;
    SuperSDKManager sdk;
    SharedPreferencesUtils prefs;

    /** What a SuperSDKCallback or PurchaseCallback received. */
    static class Cb implements SuperSDKCallback, PurchaseCallback {
        /**
         * volatile so a value written by a callback on another thread is seen by the test thread
         * polling it.
         */
        volatile Info info;
        volatile ErrorInfo error;
        /**
         * Counts every callback, successful or not; awaits wait on it when an outcome may be
         * either.
         */
        volatile int calls;

        public void onSuccess(Info info) { this.info = info; calls++; }
        public void onSuccess() { calls++; }
        public void onFail(ErrorInfo error) { this.error = error; calls++; }
        /**
         * A success with or without Info counts as ok; any stored error makes it false.
         */
        boolean ok() { return calls > 0 && error == null; }
    }

    /** A game activity with the SDK made and initialized afresh (portrait, English, no alerts). */
    @Before
    public void setUp() throws Exception {
        backend = new FenranixBackend(GAME_KEY).start();
        FacebookGraphStandIn.install();
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.fenranix.auth.FacebookInitProvider");
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.fenranix.auth.firebaseinitprovider");
        Field instance = SuperSDKManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = SuperSDKManager.instance(game);
        sdk.initialize(SuperSDKManager.Orientation.PORTRAIT, "G01", GAME_KEY, SuperSDKManager.SuperSdkLanguage.EN);
        sdk.setAlertEnable(false);
        prefs = new SharedPreferencesUtils(game);
        prefs.clear();
        // Moves the clock past the 1 s guard so the test's first call is not dropped.
        tick();
    }

    @After
    public void tearDown() throws Exception {
        BillingServices.getInstance().finish();
        backend.stop();
        // Google's sign-in keeps the signed-in account in a process-wide cache (play-services-auth
        // 20.7.0 internal.zbn): the next test's app starts without it, as a new process would
        Field googleCache = Class.forName("com.google.android.gms.auth.api.signin.internal.zbn").getDeclaredField("zbd");
        googleCache.setAccessible(true);
        // Static field, so the target passed to set is null.
        googleCache.set(null, null);
    }

    /** Lets the SDK's 1 s guards pass. */
    static void tick() {
        // Two seconds clears the 1 s guard with room to spare.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
    }

    /**
     * Polls every 20 ms, running queued main-looper tasks each turn so callbacks posted to the
     * main thread fire, and fails with "timed out" after 20 s; the last idle runs whatever the
     * satisfying callback queued behind it.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    static String text(int id) {
        // Strings come from the application's resources, so expected messages are in the language
        // chosen in setUp.
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    /** The result Intent of Google's sign-in screen for a signed-in account. */
    static Intent googleResult(String id, String token) {
        // The id also builds the account's email; the token is what the SDK later sends as
        // google_token, as the Google case checks.
        GoogleSignInAccount account = GoogleSignInAccount.zaa(id, token, id + "@example.com", null, null, null, null,
                4102444800L, id, Collections.emptySet());
        // Google's sign-in reads the signed-in account from this extra of the result Intent.
        return new Intent().putExtra("googleSignInAccount", account);
    }

    private Cb signIn(String type) throws InterruptedException {
        // Ticks and starts the sign-in but does not wait; the caller polls or feeds a screen
        // result.
        tick();
        Cb cb = new Cb();
        sdk.startSingleSignIn(type, game, cb);
        return cb;
    }

    @Test
    public void singleSignInSendsEachProvidersIdAndTokenToTheLoginApi() throws Exception {
        Cb guest = signIn("Guest");
        // A guest needs no provider screen, so the login request is made right away.
        await(guest::ok);
        assertEquals("Guest", guest.info.getCallbackType());
        assertEquals("Guest", prefs.getLoginType());
        sdk.logout(game);
        // a second call within 1 s is dropped without an answer
        Cb dropped = new Cb();
        sdk.startSingleSignIn("Guest", game, dropped);
        // Waits and drains the looper so any answer would have arrived before asserting there was
        // none.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(0, dropped.calls);
        // Only the first guest sign-in reached the login API.
        assertEquals(1, backend.getRequests("/supersdk/IcanUser/login").size());

        // Google: the sign-in screen (1001) answers through the game's onActivityResult
        Cb google = signIn("Google");
        assertEquals(1001, shadowOf(game).getNextStartedActivityForResult().requestCode);
        // The screen result is handed to the SDK by hand, as the game's onActivityResult would
        // pass it.
        sdk.handleSingleSignIn(1001, Activity.RESULT_OK, googleResult("g-1", "g-token"), game, google);
        await(() -> google.calls > 0);
        assertEquals("Google", google.info.getCallbackType());
        // Index 1: the second login request, after the guest's.
        assertEquals("g-token", backend.getRequests("/supersdk/IcanUser/login").get(1).get("google_token"));
        sdk.logout(game);

        // LINE: its screen (1002) cancelled, then a signed-in result
        Cb line = signIn("Line");
        ShadowActivity.IntentForResult lineScreen = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(1002, lineScreen.requestCode);
        assertEquals(LineLoginActivity.class.getName(), lineScreen.intent.getComponent().getClassName());
        sdk.handleSingleSignIn(1002, Activity.RESULT_CANCELED, new Intent(), game, line);
        // A cancelled result fails at once with -1, without waiting and without a login request.
        assertEquals("-1", line.error.getErrorCode());
        // A new callback for the signed-in result, so the cancel's error does not mix with it.
        Cb line2 = new Cb();
        sdk.handleSingleSignIn(1002, Activity.RESULT_OK, LineLoginApi.putLoginResult(new Intent(), new LineLoginResult(
                new LineProfile("l-1"), new LineCredential(new LineAccessToken("l-token")))), game, line2);
        await(() -> line2.calls > 0);
        assertEquals("Line", line2.info.getCallbackType());
        // The LINE id sent is the profile's user id.
        assertEquals("l-1", backend.getRequests("/supersdk/IcanUser/login").get(2).get("line_id"));
        sdk.logout(game);

        // Facebook: its screen's result (anything but 1001/1002), then the Graph "me" answer
        Cb facebook = signIn("Facebook");
        ShadowActivity.IntentForResult screen = shadowOf(game).getNextStartedActivityForResult();
        // The Facebook login request is read back from the started screen so the token below can
        // carry its application id.
        LoginClient.Request request = screen.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken("fb-token", request.getApplicationId(), "fb-1001",
                java.util.Arrays.asList("email", "public_profile"), null, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(4102444800000L), null, null);
        // Facebook uses its own request code, so it is taken from the started screen instead of a
        // fixed number.
        sdk.handleSingleSignIn(screen.requestCode, Activity.RESULT_OK, new Intent().putExtra("com.facebook.LoginFragment:Result",
                LoginClient.Result.Companion.createTokenResult(request, token)), game, facebook);
        await(() -> facebook.calls > 0);
        assertEquals("Facebook", facebook.info.getCallbackType());
        assertEquals("fb-token", backend.getRequests("/supersdk/IcanUser/login").get(3).get("fb_token"));
    }

    @Test
    public void loginApiAnswersAreHandledLikeTheLoginScreen() throws Exception {
        Cb first = signIn("Google");
        sdk.handleSingleSignIn(1001, Activity.RESULT_OK, googleResult("g-2", "g-token"), game, first);
        // The first, plain login leaves Google account g-2 known to the back end.
        await(first::ok);
        sdk.logout(game);
        // status 800 asks for the SMS code first
        backend.requireSms("google:g-2");
        Cb sms = signIn("Google");
        sdk.handleSingleSignIn(1001, Activity.RESULT_OK, googleResult("g-2", "g-token"), game, sms);
        // Status 800 opens the SMS code dialog instead of answering; the callback stays at zero
        // calls while the code is pending.
        await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.fenranix.auth.activity.SmsOtpDialog);
        assertEquals(0, sms.calls);
        // a refused login fails and leaves nobody logged in; a failed Google sign-in never reaches the API
        Cb refused = signIn("Google");
        // An empty Google token makes the back end refuse with 105 and no session is stored.
        sdk.handleSingleSignIn(1001, Activity.RESULT_OK, googleResult("g-3", ""), game, refused);
        await(() -> refused.calls > 0);
        assertEquals("105", refused.error.getErrorCode());
        assertEquals("", prefs.getSession());
        Cb failed = new Cb();
        sdk.handleSingleSignIn(1001, Activity.RESULT_CANCELED, new Intent(), game, failed);
        assertEquals("-1", failed.error.getErrorCode());
        // Three login requests: the first, the SMS one and the refused one; the cancelled sign-in
        // added none.
        assertEquals(3, backend.getRequests("/supersdk/IcanUser/login").size());
    }

    @Test
    public void googlePlayServiceOpensTheGoogleScreenOrLogsInAutomatically() throws Exception {
        Cb cb = new Cb();
        sdk.startGooglePlayService(game, cb);
        // The screen is started from the application context, so its Intent sits on the
        // application's shadow.
        Intent screen = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(GooglePlayServiceActivity.class.getName(), screen.getComponent().getClassName());
        GooglePlayServiceActivity activity = Robolectric.buildActivity(GooglePlayServiceActivity.class, screen).setup().get();
        activity.findViewById(R.id.btn_google_login).performClick();
        ShadowActivity.IntentForResult google = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1001, google.requestCode);
        // The Google result goes to the screen itself, which logs in and then finishes.
        shadowOf(activity).receiveResult(google.intent, Activity.RESULT_OK, googleResult("g-4", "g-token"));
        await(() -> cb.calls > 0);
        assertEquals("Google", cb.info.getCallbackType());
        assertTrue(activity.isFinishing());
        // the auto-login flag is set now: no screen, the stored session logs in
        shadowOf(game.getApplication()).clearNextStartedActivities();
        Cb auto = new Cb();
        sdk.startGooglePlayService(game, auto);
        await(() -> auto.calls > 0);
        assertEquals("Google", auto.info.getCallbackType());
        // No screen was started for the automatic login.
        assertNull(shadowOf(game.getApplication()).getNextStartedActivity());
    }

    private static void fill(GuestBindingActivity a, String account, String pwd, String pwd2, boolean agreed) {
        ((EditText) a.findViewById(R.id.et_account)).setText(account);
        ((EditText) a.findViewById(R.id.et_pwd)).setText(pwd);
        ((EditText) a.findViewById(R.id.et_pwd2)).setText(pwd2);
        ((CheckBox) a.findViewById(R.id.checkBox)).setChecked(agreed);
        // Each submit ticks first, so repeated register clicks in one test all pass the 1 s guard;
        // validation failures reach the callback synchronously, so the caller checks them right
        // away.
        tick();
        a.findViewById(R.id.btnregister).performClick();
    }

    @Test
    public void guestBindingBindsOnlyAGuestAccount() throws Exception {
        // Logged in with Google, so binding is refused with -1 before any screen opens.
        prefs.setLoginType("Google");
        Cb notGuest = new Cb();
        sdk.showGuestBinding(game, notGuest);
        assertEquals("-1", notGuest.error.getErrorCode());
        assertEquals(text(R.string.guest_need_bind), notGuest.error.getErrorMessage());

        Cb guest = signIn("Guest");
        await(guest::ok);
        Cb bind = new Cb();
        sdk.showGuestBinding(game, bind);
        Intent screen = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(GuestBindingActivity.class.getName(), screen.getComponent().getClassName());
        GuestBindingActivity a = Robolectric.buildActivity(GuestBindingActivity.class, screen).setup().get();
        // The checks run in this order: empty account, then passwords that differ, then terms not
        // agreed, each failing before any request.
        fill(a, "", "secret1", "secret1", true);
        assertEquals(text(R.string.please_input_account), bind.error.getErrorMessage());
        fill(a, "player01", "secret1", "secret2", true);
        assertEquals(text(R.string.check_password_diff), bind.error.getErrorMessage());
        fill(a, "player01", "secret1", "secret1", false);
        assertEquals(text(R.string.agree_terms), bind.error.getErrorMessage());
        // the terms link in the box opens the member article
        CheckBox box = a.findViewById(R.id.checkBox);
        ((Spanned) box.getText()).getSpans(0, box.length(), ClickableSpan.class)[0].onClick(box);
        assertEquals(MemberArticleActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Clears the last validation error so only the success path fills the callback now.
        bind.error = null;
        fill(a, "player01", "secret1", "secret1", true);
        await(() -> bind.info != null);
        assertEquals("GuestBinding", bind.info.getCallbackType());
        assertTrue(a.isFinishing());
        // the guest's uuid binds it to the new account
        java.util.Map<String, String> regbind = backend.getRequests("/supersdk/IcanUser/regbind").get(0);
        assertEquals("player01", regbind.get("account"));
        // The bind request reuses the uuid from the guest's own login request.
        assertEquals(backend.getRequests("/supersdk/IcanUser/login").get(0).get("uuid"), regbind.get("uuid"));
    }

    @Test
    public void logoutSignsOutOfTheStoredProvider() {
        // A current Facebook token is set so its removal by logout can be seen.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "000000000000000", "fb-1",
                null, null, null, null, new Date(4102444800000L), null, null));
        prefs.setLoginType("Facebook");
        prefs.setSession("s-1");
        sdk.logout(game);
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals("", prefs.getLoginType());
        // Logout also clears the flag that lets the SDK log in automatically.
        assertFalse(sdk.isAutoLogin());
    }
}
