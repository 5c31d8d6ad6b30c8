/*
 * Checks WhitelistLoader.loadWhitelist against a loopback JDK HTTP server that serves four fixed
 * bodies. A successful parse shows up as the UnsatisfiedLinkError the loader raises when it
 * reaches its native method, which is not loaded under Robolectric. A failure shows up as the last
 * message ShadowLog captured for LogUtil.TAG. Every handler bumps the shared requests counter, so
 * a test can count how many fetches actually reached the server.
 */
package com.netease.ntunisdk.whitelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import sdkutil.LogUtil;

@RunWith(RobolectricTestRunner.class)
public class WhitelistLoaderTest {

    private HttpServer server;
    private String base;
    /**
     * Incremented by every context handler on the server's thread; an AtomicInteger keeps those
     * updates visible to the test thread.
     */
    private final AtomicInteger requests = new AtomicInteger();

    private void serve(String path, String body) {
        server.createContext(path, exchange -> {
            requests.incrementAndGet();
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; base is built only after start, from the port
        // actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/good", "{\"whitelist\":[\"com.example.a\",\"com.example.b\"]}");
        serve("/wrapped", "\uFEFFcb({\"whitelist\":[\"com.example.c\"]});\n");
        serve("/other", "{\"blacklist\":[\"com.example.a\"]}");
        serve("/bad", "<html>busy</html>");
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * The error message must name IOI0II0OoIIO0O, so an UnsatisfiedLinkError from any other native
     * method still fails the test.
     */
    private void assertReachesNativeCall(String path, boolean isFilter) {
        try {
            WhitelistLoader.loadWhitelist(base + path, isFilter);
            // Reached only if loadWhitelist returns normally, which happens when parsing or
            // fetching failed before the native call.
            fail("the native side is not loaded here");
        } catch (UnsatisfiedLinkError e) {
            assertTrue(e.getMessage(), e.getMessage().contains("IOI0II0OoIIO0O"));
        }
    }

    /**
     * Throws IndexOutOfBoundsException when nothing was logged under the tag, since size() - 1 is
     * then -1.
     */
    private String lastLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(LogUtil.TAG);
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void goodBodyIsParsedAndHandedToTheNativeSide() {
        assertReachesNativeCall("/good", false);
        // with isFilter the JSON object is cut out of whatever surrounds it
        assertReachesNativeCall("/wrapped", true);
        assertEquals(2, requests.get());
        // An empty log for the tag shows neither load took an error branch.
        assertTrue(ShadowLog.getLogsForTag(LogUtil.TAG).isEmpty());
    }

    @Test
    public void failuresAreLoggedAndEndTheLoad() throws Exception {
        WhitelistLoader.loadWhitelist(base + "/other", false);
        // The org.json message for a missing key, so a body without "whitelist" is rejected at
        // parse time.
        assertTrue(lastLog(), lastLog().startsWith("parse writeList error :No value for whitelist"));
        WhitelistLoader.loadWhitelist(base + "/bad", true);
        assertTrue(lastLog(), lastLog().startsWith("parse writeList error :"));
        WhitelistLoader.loadWhitelist(base + "/wrapped", false);
        assertTrue(lastLog(), lastLog().startsWith("parse writeList error :"));
        // No context is registered for /missing, so the JDK server answers 404 and the loader logs
        // the status.
        WhitelistLoader.loadWhitelist(base + "/missing", false);
        assertTrue(lastLog(), lastLog().startsWith("Request writeList error :http status 404"));

        int closedPort;
        // The socket is closed when this block ends, leaving a port with no listener so the
        // connection itself fails.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        WhitelistLoader.loadWhitelist("http://127.0.0.1:" + closedPort + "/good", false);
        assertTrue(lastLog(), lastLog().startsWith("Request writeList error :"));
        // Five failed loads and five log lines: each failure logs once and ends the load.
        assertEquals(5, ShadowLog.getLogsForTag(LogUtil.TAG).size());
    }
}
