package net.garrimex.data.logic.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import net.garrimex.HelpDesk;
import net.garrimex.core.util.bus.EventBus;
import net.garrimex.data.event.AuthTokenReadyEvent;
import net.garrimex.server.HelpDeskServer;
import net.garrimex.session.UserSession;
import net.garrimex.utils.DeviceUuidFactory;
import net.garrimex.utils.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AuthTokenHelperTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private HelpDeskServer server;
    private int ready;
    /**
     * Ignores every event except AuthTokenReadyEvent, counting each one in ready.
     */
    private final EventBus.Subscriber subscriber = event -> {
        if (event instanceof AuthTokenReadyEvent) ready++;
    };

    @Before
    public void setUp() throws Exception {
        server = HelpDesk.start(app);
        EventBus.getDefault().register(subscriber);
        UserSession.sessionId = "";
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(subscriber);
        // Clears the static session so the next test starts without a token.
        AuthTokenHelper.getInstance().logout();
        server.stop();
    }

    @Test
    public void loginFetchesAndStoresTokenReusesItAndLogoutClears() throws Exception {
        UserSession.updateUserIdentity("alice", false);
        AuthTokenHelper.getInstance().login();
        HelpDesk.await(() -> !UserSession.sessionId.isEmpty());
        HelpDeskServer.Recorded r = server.requests().get(0);
        assertEquals("/api/auth/token", r.path);
        // The token request carries a 32-hex-digit device key and an empty serverToken for a first
        // login.
        assertTrue(r.plainBody, r.plainBody.matches(
                "\\{\"appId\":\"garrimex-demo-app\",\"deviceKey\":\"[0-9a-f]{32}\",\"userId\":\"alice\",\"serverToken\":\"\"}"));
        String token = UserSession.sessionId;
        // The token and its expiry are stored under keys that end in the user id, here alice.
        assertEquals(token, SpUtil.getInstance().getString("garrimex_sp_token_alice"));
        assertTrue(SpUtil.getInstance().getLong("garrimex_sp_expire_at_alice", 0) > System.currentTimeMillis());
        assertEquals(1, ready);

        // the cached token is used while it has not expired
        UserSession.sessionId = "";
        // The cached path is synchronous: the token is back without await, the server saw no new
        // token call, and a ready event is posted again.
        AuthTokenHelper.getInstance().login();
        assertEquals(token, UserSession.sessionId);
        assertEquals(1, server.tokenCount());
        assertEquals(2, ready);

        AuthTokenHelper.getInstance().logout();
        assertEquals("", UserSession.sessionId);
        // After logout the identity falls back to the device id.
        assertEquals(DeviceUuidFactory.id(app), UserSession.userIdentity);
    }

    @Test
    public void failedFetchIsRetriedAfterBackoff() throws Exception {
        // Makes the first token request fail with status 500.
        server.failTokenRequests(1, 500);
        UserSession.updateUserIdentity("bob", false);
        AuthTokenHelper.getInstance().login();
        // The failed fetch logs under the GarriMexCrash tag, which is the signal that the first
        // attempt has finished.
        HelpDesk.await(() -> !ShadowLog.getLogsForTag("GarriMexCrash").isEmpty());
        assertEquals(1, server.requests().size());
        assertEquals("", UserSession.sessionId);
        // Advancing the main looper by 2001 ms fires the scheduled retry, which then succeeds.
        ShadowLooper.idleMainLooper(2001, TimeUnit.MILLISECONDS);
        HelpDesk.await(() -> !UserSession.sessionId.isEmpty());
        assertEquals(2, server.requests().size());
        // Only the successful fetch posts a ready event.
        assertEquals(1, ready);
    }
}
