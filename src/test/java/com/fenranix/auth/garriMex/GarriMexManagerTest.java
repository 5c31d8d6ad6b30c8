/*
 * Drives the help-desk manager against a local help-desk server through one session. It logs in,
 * waits for the session id, asks for the unread-message count and checks both the count and the
 * language in the request, then logs out and expects the same request to fail. The listener writes
 * into the info and error fields, and the test polls them with HelpDesk.await, so each check waits
 * for the asynchronous answer instead of relying on the call's return.
 */
package com.fenranix.auth.garriMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenranix.auth.Logger;
import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.model.callback.Info;
import com.fenranix.auth.utils.LocaleManager;

import net.garrimex.HelpDesk;
import net.garrimex.config.LoginConfig;
import net.garrimex.server.HelpDeskServer;
import net.garrimex.session.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GarriMexManagerTest {

    private Info info;
    private ErrorInfo error;

    @Test
    public void loginThenUnreadCountReachesTheCallback() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        GarriMexManager manager = new GarriMexManager(app, new Logger());
        manager.updateLanguage("en"); // before initialize, as SuperSDKManager does
        // updateLanguage gets "en" but initialize gets the Japanese code, and the request body is
        // expected to carry "ja", so the initialize value is what reaches the server.
        manager.initialize(LocaleManager.getGarriMexLanguage(LocaleManager.LANGUAGE_JP));
        HelpDeskServer server = HelpDesk.server(app);
        try {
            server.setUnreadCount("carol", 3);
            // sessionId is static; clearing it makes the wait below see only the session from this
            // login, not one left by an earlier test.
            UserSession.sessionId = "";
            manager.login(new LoginConfig.Builder().setUserId("carol").build());
            // login answers asynchronously, so waiting for a non-empty sessionId makes the count
            // fetch below run inside a session.
            HelpDesk.await(() -> !UserSession.sessionId.isEmpty());
            manager.setSDKAIHelpUnreadMessageCountListener(new SuperSDKCallback() {
                @Override
                public void onSuccess(Info i) {
                    info = i;
                }

                @Override
                public void onFail(ErrorInfo e) {
                    error = e;
                }
            });
            manager.fetchUnreadMessageCount();
            HelpDesk.await(() -> info != null);
            assertEquals(3, info.getUnreadMessageCount());
            // The last recorded request is the unread-count fetch just made.
            HelpDeskServer.Recorded r = server.requests().get(server.requests().size() - 1);
            assertTrue(r.plainBody, r.plainBody.contains("\"language\":\"ja\""));

            // logged out, the help desk refuses the count
            manager.clearUserInfo();
            manager.logout();
            manager.fetchUnreadMessageCount();
            HelpDesk.await(() -> error != null);
            assertEquals("401", error.getErrorCode());
        } finally {
            // Stopping in finally frees the server even when an assertion fails.
            server.stop();
        }
    }
}
