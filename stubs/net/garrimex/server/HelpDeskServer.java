/*
 * STAND-IN for the GarriMex help-desk server, outside code that cannot be had here. A plain HTTP
 * server on 127.0.0.1 (JDK com.sun.net.httpserver) speaking the protocol of the client in
 * net.garrimex: it checks the sign as SignGenerator computes it, decrypts and encrypts bodies with
 * the client's cipher (TEA, 32 cycles, little-endian words, zero padding), issues auth tokens with
 * an expiry and answers the unread-message count.
 *
 * API (all answers are JSON {"flag":..,"code":..,...}; encrypted when the request was):
 *   POST /api/auth/token                {appId, deviceKey, userId, serverToken}
 *        -> {"flag":true,"code":200,"userToken":"..","expiresAt":<ms since epoch>}
 *   POST /api/message/unread-count      header "authentication: Bearer <token>"
 *        -> {"flag":true,"code":200,"count":n}  (n set by setUnreadCount for the token's user)
 *   any other path (e.g. /plain/N, /unsigned/N) -> {"flag":true,"code":200,"echo":"<plain body>"}
 *   Paths under /unsigned/ are not sign-checked. A bad sign, appId or token gives HTTP 401.
 */
package net.garrimex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HelpDeskServer {

    public static final int DEFAULT_PORT = 18081;
    private static final long SIGN_WINDOW_MS = 5 * 60 * 1000L;

    /** One request as the server saw it. */
    public static class Recorded {
        public final String method, path, query, plainBody;
        public final Map<String, List<String>> headers;
        public final byte[] rawBody;
        public final boolean encrypted, signOk;

        Recorded(String method, String path, String query, Map<String, List<String>> headers, byte[] rawBody,
                 String plainBody, boolean encrypted, boolean signOk) {
            this.method = method; this.path = path; this.query = query; this.headers = headers;
            this.rawBody = rawBody; this.plainBody = plainBody; this.encrypted = encrypted; this.signOk = signOk;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) return e.getValue().get(0);
            }
            return null;
        }
    }

    private final String appId, appKey;
    private final int[] key = new int[4];
    private final long tokenTtlMs;
    private final Map<String, String> tokenUser = new ConcurrentHashMap<>();
    private final Map<String, Long> tokenExpiry = new ConcurrentHashMap<>();
    private final Map<String, Integer> unread = new ConcurrentHashMap<>();
    private final List<Recorded> requests = Collections.synchronizedList(new ArrayList<Recorded>());
    private final AtomicInteger tokenFailures = new AtomicInteger();
    private volatile int tokenFailureCode = 500;
    private HttpServer server;
    private ExecutorService executor;

    public HelpDeskServer(String appId, String appKey, String cipherKey, long tokenTtlMs) {
        if (cipherKey.length() != 16) throw new IllegalArgumentException("Key length must be 16 bytes.");
        this.appId = appId;
        this.appKey = appKey;
        this.tokenTtlMs = tokenTtlMs;
        byte[] k = cipherKey.toLowerCase().getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < 4; i++) {
            key[i] = (k[i * 4] & 0xFF) | ((k[i * 4 + 1] & 0xFF) << 8) | ((k[i * 4 + 2] & 0xFF) << 16) | ((k[i * 4 + 3] & 0xFF) << 24);
        }
    }

    /** Binds 127.0.0.1:port, retrying for up to 60 s while the port is busy. */
    public HelpDeskServer start(int port) throws IOException {
        long deadline = System.currentTimeMillis() + 60_000;
        while (true) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
                break;
            } catch (BindException e) {
                if (System.currentTimeMillis() > deadline) throw e;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                    throw e;
                }
            }
        }
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdown();
    }

    public void setUnreadCount(String userId, int count) {
        unread.put(userId, count);
    }

    /** The next n token requests fail with this HTTP status. */
    public void failTokenRequests(int n, int httpCode) {
        tokenFailureCode = httpCode;
        tokenFailures.set(n);
    }

    public List<Recorded> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public int tokenCount() {
        return tokenUser.size();
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        byte[] raw = readAll(ex.getRequestBody());
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        boolean encrypted = ex.getRequestHeaders().getFirst("X-EV") != null
                && contentType != null && contentType.contains("application/octet-stream");
        String plain = new String(encrypted ? decrypt(raw) : raw, StandardCharsets.UTF_8);
        boolean signOk = path.startsWith("/unsigned/") || signOk(ex, method, query, contentType, plain);
        requests.add(new Recorded(method, path, query, ex.getRequestHeaders(), raw, plain, encrypted, signOk));

        if (!signOk) {
            reply(ex, 401, "{\"flag\":false,\"code\":401,\"msg\":\"bad sign\"}", encrypted);
        } else if ("/api/auth/token".equals(path)) {
            if (tokenFailures.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
                reply(ex, tokenFailureCode, "{\"flag\":false,\"code\":" + tokenFailureCode + ",\"msg\":\"unavailable\"}", encrypted);
                return;
            }
            String userId = field(plain, "userId");
            if (!appId.equals(field(plain, "appId")) || field(plain, "deviceKey").isEmpty() || userId.isEmpty()) {
                reply(ex, 401, "{\"flag\":false,\"code\":401,\"msg\":\"bad app or device\"}", encrypted);
                return;
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            long expiresAt = System.currentTimeMillis() + tokenTtlMs;
            tokenUser.put(token, userId);
            tokenExpiry.put(token, expiresAt);
            reply(ex, 200, "{\"flag\":true,\"code\":200,\"userToken\":\"" + token + "\",\"expiresAt\":" + expiresAt + "}", encrypted);
        } else if ("/api/message/unread-count".equals(path)) {
            String auth = ex.getRequestHeaders().getFirst("authentication");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
            Long expiry = tokenExpiry.get(token);
            if (expiry == null || expiry < System.currentTimeMillis()) {
                reply(ex, 401, "{\"flag\":false,\"code\":401,\"msg\":\"invalid token\"}", encrypted);
                return;
            }
            Integer count = unread.get(tokenUser.get(token));
            reply(ex, 200, "{\"flag\":true,\"code\":200,\"count\":" + (count == null ? 0 : count) + "}", encrypted);
        } else {
            reply(ex, 200, "{\"flag\":true,\"code\":200,\"echo\":\"" + plain.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}", encrypted);
        }
    }

    private boolean signOk(HttpExchange ex, String method, String rawQuery, String contentType, String plain) {
        String nonce = ex.getRequestHeaders().getFirst("nonce");
        String timestamp = ex.getRequestHeaders().getFirst("timestamp");
        String sign = ex.getRequestHeaders().getFirst("sign");
        if (nonce == null || timestamp == null || sign == null) return false;
        try {
            if (Math.abs(System.currentTimeMillis() - Long.parseLong(timestamp)) > SIGN_WINDOW_MS) return false;
        } catch (NumberFormatException e) {
            return false;
        }
        StringBuilder s = new StringBuilder("appId=" + appId + "&nonce=" + nonce + "&timestamp=" + timestamp + "&");
        if ("GET".equalsIgnoreCase(method)) {
            if (rawQuery != null && !rawQuery.isEmpty()) {
                String[] pairs = URLDecoder.decode(rawQuery, StandardCharsets.UTF_8).split("&");
                Arrays.sort(pairs);
                StringBuilder q = new StringBuilder();
                for (String p : pairs) {
                    if (p.isEmpty()) continue;
                    if (q.length() > 0) q.append('&');
                    q.append(p);
                }
                if (q.length() > 0) s.append(q).append('&');
            }
        } else if (contentType != null && !contentType.startsWith("multipart/") && !plain.isEmpty()) {
            s.append("body=").append(plain);
        }
        return md5Hex(s + md5Hex(appKey + timestamp)).equals(sign);
    }

    private void reply(HttpExchange ex, int status, String json, boolean encrypt) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        if (encrypt) {
            body = encrypt(body);
            ex.getResponseHeaders().set("X-EV", "1.0");
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        } else {
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replace("\\/", "/") : "";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static String md5Hex(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    byte[] encrypt(byte[] input) {
        byte[] out = new byte[(input.length + 7) / 8 * 8];
        System.arraycopy(input, 0, out, 0, input.length);
        for (int i = 0; i < out.length; i += 8) {
            int y = word(out, i), z = word(out, i + 4), sum = 0;
            for (int r = 0; r < 32; r++) {
                sum += 0x9e3779b9;
                y += ((z << 4) + key[0]) ^ (z + sum) ^ ((z >>> 5) + key[1]);
                z += ((y << 4) + key[2]) ^ (y + sum) ^ ((y >>> 5) + key[3]);
            }
            putWord(out, i, y);
            putWord(out, i + 4, z);
        }
        return out;
    }

    byte[] decrypt(byte[] input) {
        byte[] out = new byte[input.length / 8 * 8];
        for (int i = 0; i < out.length; i += 8) {
            int y = word(input, i), z = word(input, i + 4), sum = 0x9e3779b9 << 5;
            for (int r = 0; r < 32; r++) {
                z -= ((y << 4) + key[2]) ^ (y + sum) ^ ((y >>> 5) + key[3]);
                y -= ((z << 4) + key[0]) ^ (z + sum) ^ ((z >>> 5) + key[1]);
                sum -= 0x9e3779b9;
            }
            putWord(out, i, y);
            putWord(out, i + 4, z);
        }
        int end = out.length;
        while (end > 0 && out[end - 1] == 0) end--;
        return Arrays.copyOf(out, end);
    }

    private static int word(byte[] b, int i) {
        return (b[i] & 0xFF) | ((b[i + 1] & 0xFF) << 8) | ((b[i + 2] & 0xFF) << 16) | ((b[i + 3] & 0xFF) << 24);
    }

    private static void putWord(byte[] b, int i, int v) {
        for (int j = 0; j < 4; j++) b[i + j] = (byte) (v >>> (j * 8));
    }

    /** Runs the stand-in with the settings of res/values/settings_garrimex.xml: [port] [appId appKey cipherKey]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        HelpDeskServer s = args.length > 3
                ? new HelpDeskServer(args[1], args[2], args[3], 3_600_000L)
                : new HelpDeskServer("garrimex-demo-app", "demo-app-key-0001", "gmx0demo0cipher1", 3_600_000L);
        s.start(port);
        System.out.println("help-desk stand-in on 127.0.0.1:" + port);
    }
}
