package com.fenranix.auth;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Test stand-in of Facebook's Graph server: https requests to graph.facebook.com (the "me" request
 * of a Facebook login, the SDK's settings and event uploads) are answered here in the JVM, so no
 * test reaches Facebook. "me" answers {@link #me}; anything else answers "{}". Other https hosts
 * go to the JDK's own handler.
 */
public final class FacebookGraphStandIn {
    /**
     * Volatile because the SDK reads it on its own request threads while a test may replace it.
     */
    public static volatile String me = "{\"id\":\"fb-1001\",\"email\":\"player@example.com\"}";
    /** Path of each request. */
    public static final List<String> requests = new ArrayList<>();
    /**
     * Guards install(), because the JDK takes a URL stream handler factory only once per JVM and
     * throws an Error on a second call.
     */
    private static boolean installed;

    private FacebookGraphStandIn() {
    }

    public static synchronized void install() throws Exception {
        if (installed) {
            return;
        }
        // a URL made from this one keeps the JDK's https handler
        final URL jdkHttps = new URL("https://127.0.0.1/");
        // Returning null for any protocol but https leaves that protocol to the JDK's default
        // handler.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                // Any host that begins with "graph." is answered here, not just Facebook's.
                if (u.getHost().startsWith("graph.")) {
                    return new GraphConnection(u);
                }
                // The spec has the same protocol as jdkHttps, so the new URL takes jdkHttps's
                // handler and opening it does not come back through this factory.
                return new URL(jdkHttps, u.toString()).openConnection();
            }
        });
        installed = true;
    }

    private static final class GraphConnection extends HttpURLConnection {
        private final ByteArrayOutputStream body = new ByteArrayOutputStream();

        GraphConnection(URL url) {
            super(url);
        }

        @Override
        public void connect() {
            // Nothing is opened; only the connected flag is set.
            connected = true;
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }

        @Override
        public OutputStream getOutputStream() {
            // Request bodies are accepted, so POST uploads can write without failing.
            return body;
        }

        @Override
        public int getResponseCode() {
            return 200;
        }

        @Override
        public InputStream getInputStream() {
            // Each call records the path once, so a request whose input is read twice is counted
            // twice.
            String path = url.getPath();
            // Requests arrive on SDK worker threads and the list is a plain ArrayList, so writes
            // lock on it.
            synchronized (requests) {
                requests.add(path);
            }
            // A path ending in /me gets the profile, with or without a prefix; settings and event
            // uploads get "{}".
            String answer = path.endsWith("/me") ? me : "{}";
            return new ByteArrayInputStream(answer.getBytes(StandardCharsets.UTF_8));
        }
    }
}
