package net.garrimex;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.concurrent.Callable;

import net.garrimex.config.GarriMexContext;
import net.garrimex.core.net.http.crypto.XxteaCipher;
import net.garrimex.server.HelpDeskServer;
import net.garrimex.session.ApiEndpoints;
import net.garrimex.session.AppConfig;
import net.garrimex.utils.GarriMexLog;
import net.garrimex.utils.ResResolver;

import org.robolectric.shadows.ShadowLooper;

/** Test support: the help-desk stand-in on the settings' port, the client set up from the settings. */
public final class HelpDesk {

    public static HelpDeskServer start(Context context) throws Exception {
        GarriMexContext.getInstance().setContext(context);
        ApiEndpoints.load();
        AppConfig.appId = ResResolver.getString("garrimex_app_id");
        AppConfig.appKey = ResResolver.getString("garrimex_app_key");
        XxteaCipher.getInstance().setKey(ResResolver.getString("garrimex_cipher_key"));
        GarriMexLog.initLog(true);
        return server(context);
    }

    public static HelpDeskServer server(Context context) throws Exception {
        return new HelpDeskServer(AppConfig.appId, AppConfig.appKey,
                ResResolver.getString("garrimex_cipher_key"), 3_600_000L).start(HelpDeskServer.DEFAULT_PORT);
    }

    /** Runs the main looper until cond holds (OkHttp answers on its own threads, then posts). */
    public static void await(Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!cond.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
