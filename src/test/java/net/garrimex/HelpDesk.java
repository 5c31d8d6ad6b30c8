package net.garrimex;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import net.garrimex.config.GarriMexContext;
import net.garrimex.core.net.http.crypto.TeaCipher;
import net.garrimex.core.net.http.sign.ServerClock;
import net.garrimex.server.HelpDeskServer;
import net.garrimex.session.ApiEndpoints;
import net.garrimex.session.AppConfig;
import net.garrimex.utils.GarriMexLog;
import net.garrimex.utils.ResResolver;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import org.robolectric.shadows.ShadowLooper;

/** Test support: the help-desk stand-in on the settings' port, the client set up from the settings. */
public final class HelpDesk {

    /**
     * Sets the client's static settings from the resources of context, then starts the server with
     * the same app id, key and cipher key, so its signature and decryption checks match the
     * client's. These settings are static, so each call overwrites what earlier tests left.
     */
    public static HelpDeskServer start(Context context) throws Exception {
        GarriMexContext.getInstance().setContext(context);
        ApiEndpoints.load();
        AppConfig.appId = ResResolver.getString("garrimex_app_id");
        AppConfig.appKey = ResResolver.getString("garrimex_app_key");
        TeaCipher.getInstance().setKey(ResResolver.getString("garrimex_cipher_key"));
        GarriMexLog.initLog(true);
        return server(context);
    }

    /** The stand-in with the settings already applied (as GarriMexManager.initialize does). */
    public static HelpDeskServer server(Context context) throws Exception {
        // another test may have left the clock skewed
        SimpleDateFormat date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        // HTTP Date headers are in GMT. Without this, the "z" pattern would print the local zone.
        date.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Syncing from a response dated now brings the clock offset back to about zero.
        ServerClock.syncTime(new Response.Builder().request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK").header("Date", date.format(new Date())).build());
        return new HelpDeskServer(AppConfig.appId, AppConfig.appKey,
                ResResolver.getString("garrimex_cipher_key"), 3_600_000L).start(HelpDeskServer.DEFAULT_PORT);
    }

    /** Runs the main looper until cond holds (OkHttp answers on its own threads, then posts). */
    public static void await(Callable<Boolean> cond) throws Exception {
        // Allows 30 s in all. A condition that never holds fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 30_000;
        while (!cond.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            // Callbacks posted to the paused main looper run only when it is idled here.
            ShadowLooper.idleMainLooper();
        }
    }
}
