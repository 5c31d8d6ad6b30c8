package net.garrimex.core.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

import net.garrimex.HelpDesk;
import net.garrimex.core.net.http.callback.ReqCallback;
import net.garrimex.core.net.http.sign.ServerClock;
import net.garrimex.server.HelpDeskServer;
import net.garrimex.session.ApiEndpoints;
import net.garrimex.session.UserSession;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GarriMexRequestTest {

    private HelpDeskServer server;
    /**
     * Set by the callback: success holds the decrypted body, and a failCode of 0 means onFailure
     * has not run.
     */
    private String success;
    private int failCode;

    @Before
    public void setUp() throws Exception {
        server = HelpDesk.start(RuntimeEnvironment.getApplication());
        UserSession.sessionId = "";
    }

    @After
    public void tearDown() {
        server.stop();
        UserSession.sessionId = "";
    }

    private HelpDeskServer.Recorded post(String url, String json) throws Exception {
        success = null;
        failCode = 0;
        // Remembering the count lets post return exactly the request it caused, even though the
        // server's list spans the whole test.
        int before = server.requests().size();
        GarriMexRequest.getInstance().requestPostByJson(url, new JSONObject(json), new ReqCallback<String>() {
            @Override
            public void onReqSuccess(String result) {
                success = result;
            }

            @Override
            public void onFailure(String response, int code, String errorMsg) {
                failCode = code;
            }
        });
        // OkHttp answers on its own threads and posts the callback to the main looper, which await
        // idles until one of the fields is set.
        HelpDesk.await(() -> success != null || failCode != 0);
        List<HelpDeskServer.Recorded> requests = server.requests();
        assertEquals(before + 1, requests.size());
        return requests.get(before);
    }

    @Test
    public void jsonPostIsSignedEncryptedLoggedAndAnswerDecrypted() throws Exception {
        UserSession.sessionId = "tok1";
        HelpDeskServer.Recorded r = post("http://127.0.0.1:18081/api/echo", "{\"q\":\"hi\"}");
        assertEquals("{\"flag\":true,\"code\":200,\"echo\":\"{\\\"q\\\":\\\"hi\\\"}\"}", success);
        assertTrue(r.encrypted);
        assertTrue(r.signOk);
        assertEquals("{\"q\":\"hi\"}", r.plainBody);
        // The bytes on the wire differ from the plaintext, so the body was encrypted before
        // sending.
        assertNotEquals("{\"q\":\"hi\"}", new String(r.rawBody));
        assertEquals("1.0", r.header("X-EV"));
        assertEquals("Bearer tok1", r.header("authentication"));
        assertEquals("1.0", r.header("X-AV"));
        assertEquals("5.3.0", r.header("sdkversion"));
        assertEquals("garrimex-demo-app", r.header("appId"));
        assertEquals("2.0", r.header("X-SV"));
        // Thirty-two characters, the length of the hex digests SignGenerator yields in its own
        // test.
        assertEquals(32, r.header("sign").length());
        boolean logged = false;
        // Scans every captured log rather than one tag; the line must name the path and show the
        // mask without the token itself.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            logged |= item.msg.contains("/api/echo") && item.msg.contains("***") && !item.msg.contains("tok1");
        }
        assertTrue("LogInterceptor wrote the request with the token masked", logged);

        // plain URLs go unencrypted, unsigned URLs without sign; no session gives no bearer
        UserSession.sessionId = "";
        r = post(ApiEndpoints.FIRST_PLAIN_URL, "{\"q\":1}");
        assertFalse(r.encrypted);
        assertEquals("{\"q\":1}", new String(r.rawBody));
        // A plain URL is still signed even though its body is not encrypted.
        assertTrue(r.signOk);
        assertNull(r.header("authentication"));
        // The reverse case: the body is encrypted, yet no sign header is added.
        r = post(ApiEndpoints.FIRST_UNSIGNED_URL, "{\"q\":1}");
        assertTrue(r.encrypted);
        assertNull(r.header("sign"));
        assertTrue(success.contains("echo"));
    }

    @Test
    public void badSignFailsAndEveryResponseResyncsTheClock() throws Exception {
        // a clock an hour off signs out of the server's window: 401, but that answer's Date fixes it
        Response skewed = new Response.Builder().request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .header("Date", "Mon, 01 Jan 2001 00:00:00 GMT").build();
        // With the clock synced to a 2001 Date, the request's timestamp falls outside the server's
        // accepted window, so the server answers 401.
        ServerClock.syncTime(skewed);
        post("http://127.0.0.1:18081/api/echo", "{}");
        assertEquals(401, failCode);
        // The 401 reply's own Date header re-synced the clock, bringing it back within 2 s of
        // local time.
        assertTrue(Math.abs(ServerClock.currentTime() - System.currentTimeMillis()) < 2000);
        HelpDeskServer.Recorded r = post("http://127.0.0.1:18081/api/echo", "{\"a\":1}");
        assertTrue(r.signOk);
        assertTrue(success.contains("echo"));
    }
}
