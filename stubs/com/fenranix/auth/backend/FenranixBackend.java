/* Stand-in for the SDK's sign-in and payment back end, which cannot be had here (details below). */
package com.fenranix.auth.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * STAND-IN for the SDK's sign-in and payment back end (the servers behind ProtectionApi,
 * SuperSDKApi, AdApi, GarriMexApi, GcpApi and ConfigUtils), which can't be had here. A plain JDK
 * HTTP server on 127.0.0.1:18080, the port of the base URL settings in
 * src/main/res/values/settings_base.xml. State is in memory.
 *
 * Every form call must carry "verify" = MD5 of its other fields sorted by key as "k=v" joined by
 * "&", followed by the game key given to the constructor (as EncryptionUtils.md5VerifyCode2); a
 * wrong one gets status 99. Replies are JSON {"status":0,"message":...}; 0 is success.
 * - login: account+password (registered accounts; 101 unknown account, 102 wrong password),
 *   fb_id/google_id/line_id with a token (an account per provider id), or uuid alone (a guest
 *   account per uuid). An account that must give an SMS code gets 800 with its member account
 *   and no session; smsOtp then accepts the code issued (801 otherwise) and logs it in.
 * - autoLogin: a session given by an earlier login (103 unknown session).
 * - regbind: account+password registers (104 when taken); with the uuid of a guest it binds
 *   that guest to the account instead (same member account).
 * - products, payment options and announcements come from small built-in lists; payment options
 *   only for a product in the product list (903 otherwise).
 * - payment verify answers UNPAID (902) unless the test granted that product or order.
 * - member verification: SMS code to a "cc|number", then "cc|number|code" verifies the mobile;
 *   an email gets a verification mail, which a test confirms as its link would (confirmEmail).
 *   deleteAccount removes the account.
 * - errorReport (JSON) is recorded; the ad order call hands out an order id.
 * - the config call answers the caller's own address as ip and the country set (TW unless set).
 * - the questionnaire page (GET, settings_extras.xml) is a small HTML page for the query's
 *   game_id, account and cid.
 *
 * For tests and the example:
 *   new FenranixBackend(gameKey).start()  binds 127.0.0.1:18080 (retries ~60 s), stop().
 *   addAccount(account, password) -> member account; requireSms(account); getSmsCode(memberAccount);
 *   getMobileCode(memberAccount, "cc|number"); confirmEmail(memberAccount, address) (false when no
 *   mail went to that address); setCountry(country);
 *   getSession(memberAccount) (the latest); setProducts(json) / setPaymentList(json or null) (JSON arrays);
 *   grantPurchase(productIdOrOrderId); getErrorReports() (the JSON bodies);
 *   getRequests(path) (the form fields of each call to that path); isMobileVerified(memberAccount).
 */
public class FenranixBackend {

    public static final int PORT = 18080;
    private static final long BIND_TIMEOUT_MS = 60_000;

    private final String gameKey;
    private final Gson gson = new Gson();
    private HttpServer server;
    private ExecutorService executor;
    private int nextMember = 100001;

    private static class Account {
        String name;
        String password;
        final String memberAccount;
        boolean smsRequired;
        String mobile;
        boolean mobileVerified;
        String email;
        boolean emailVerified;

        Account(String memberAccount) {
            this.memberAccount = memberAccount;
        }
    }

    /** Accounts by login name, provider key ("google:ID") or guest key ("guest:UUID"). */
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> sessions = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> mobileCodes = new HashMap<>();
    private final Set<String> grantedPurchases = new HashSet<>();
    private final List<JsonObject> errorReports = new ArrayList<>();
    private final Map<String, List<Map<String, String>>> requests = new HashMap<>();
    private String products = "[{\"product_id\":\"item01\",\"product_name\":\"60 gems\",\"price\":\"30\"},"
            + "{\"product_id\":\"item02\",\"product_name\":\"330 gems\",\"price\":\"150\"}]";
    private String country = "TW";
    private String paymentList = "[{\"payment_name\":\"Credit card\",\"payment_link\":\"http://127.0.0.1:" + PORT + "/pay/card\"}]";

    public FenranixBackend(String gameKey) {
        this.gameKey = gameKey;
    }

    public synchronized FenranixBackend start() throws IOException, InterruptedException {
        long deadline = System.currentTimeMillis() + BIND_TIMEOUT_MS;
        while (true) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
                break;
            } catch (BindException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
                Thread.sleep(300);
            }
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "fenranix-backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    // ---- set-up and records for tests ----

    public synchronized String addAccount(String account, String password) {
        Account a = newAccount();
        a.name = account;
        a.password = password;
        accounts.put(account, a);
        return a.memberAccount;
    }

    public synchronized void requireSms(String account) {
        accounts.get(account).smsRequired = true;
    }

    public synchronized String getSmsCode(String memberAccount) {
        return smsCodes.get(memberAccount);
    }

    /** The member-verification SMS code sent for "cc|number", or null. */
    public synchronized String getMobileCode(String memberAccount, String number) {
        return mobileCodes.get(memberAccount + "|" + number);
    }

    /** Confirms the mail sent to that address as its link would; false when none was sent there. */
    public synchronized boolean confirmEmail(String memberAccount, String address) {
        Account a = findMember(memberAccount);
        if (a == null || a.email == null || !a.email.equals(address)) return false;
        a.emailVerified = true;
        return true;
    }

    /** The country the config call answers. */
    public synchronized void setCountry(String country) {
        this.country = country;
    }

    /** The latest session given to that member account, or null. */
    public synchronized String getSession(String memberAccount) {
        String session = null;
        for (Map.Entry<String, Account> e : sessions.entrySet()) {
            if (e.getValue().memberAccount.equals(memberAccount)) {
                session = e.getKey();
            }
        }
        return session;
    }

    public synchronized void setProducts(String jsonArray) {
        products = jsonArray;
    }

    /** A JSON array of {payment_name, payment_link}; null answers "Google Play only". */
    public synchronized void setPaymentList(String jsonArray) {
        paymentList = jsonArray;
    }

    public synchronized void grantPurchase(String productIdOrOrderId) {
        grantedPurchases.add(productIdOrOrderId);
    }

    public synchronized List<JsonObject> getErrorReports() {
        return new ArrayList<>(errorReports);
    }

    public synchronized List<Map<String, String>> getRequests(String path) {
        return new ArrayList<>(requests.getOrDefault(path, Collections.emptyList()));
    }

    public synchronized boolean isMobileVerified(String memberAccount) {
        Account a = findMember(memberAccount);
        return a != null && a.mobileVerified;
    }

    /** The verify value of a form, as the SDK computes it. */
    public static String sign(Map<String, String> fields, String gameKey) {
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(fields).entrySet()) {
            if (e.getKey().equals("verify")) {
                continue;
            }
            if (content.length() > 0) {
                content.append('&');
            }
            content.append(e.getKey()).append('=').append(e.getValue());
        }
        content.append(gameKey);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(content.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String reply;
        String type = "application/json; charset=utf-8";
        synchronized (this) {
            if (path.equals("/supersdk/Questionnaire/page")) {
                Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery());
                requests.computeIfAbsent(path, k -> new ArrayList<>()).add(query);
                reply = questionnaire(query);
                type = "text/html; charset=utf-8";
            } else if (path.equals("/gcp/errorReport")) {
                errorReports.add(JsonParser.parseString(body).getAsJsonObject());
                reply = "{\"result\":\"recorded\"}";
            } else if (path.equals("/supersdk/Config/getConfig")) {
                JsonObject config = new JsonObject();
                config.addProperty("status", 0);
                config.addProperty("ip", exchange.getRemoteAddress().getAddress().getHostAddress());
                config.addProperty("country", country);
                reply = gson.toJson(config);
            } else {
                Map<String, String> form = parseForm(body);
                requests.computeIfAbsent(path, k -> new ArrayList<>()).add(form);
                reply = answer(path, form);
            }
        }
        if (reply == null) {
            send(exchange, 404, "{\"message\":\"not found\"}", type);
        } else {
            send(exchange, 200, reply, type);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        if (body.isEmpty()) {
            return form;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            form.put(key, value);
        }
        return form;
    }

    private static void send(HttpExchange exchange, int code, String text, String type) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String path, Map<String, String> f) {
        boolean signed = sign(f, gameKey).equals(f.get("verify"));
        switch (path) {
            case "/supersdk/IcanUser/login":
                return signed ? login(f) : status(99, "verify error");
            case "/supersdk/IcanUser/autoLogin":
                if (!signed) return status(99, "verify error");
                Account byS = sessions.get(f.get("session"));
                return byS == null ? status(103, "session expired") : loggedIn(byS, f.get("session"));
            case "/supersdk/IcanUser/regbind":
                return signed ? regBind(f) : status(99, "verify error");
            case "/supersdk/IcanUser/smsOtp":
                if (!signed) return status(99, "verify error");
                String code = smsCodes.get(f.get("account"));
                if (code == null || !code.equals(f.get("code"))) return status(801, "wrong sms code");
                smsCodes.remove(f.get("account"));
                return loggedIn(findMember(f.get("account")), newSession(findMember(f.get("account"))));
            case "/supersdk/IcanUser/sendSid":
                return signed ? status(0, "ok") : status(99, "verify error");
            case "/supersdk/Product/list":
                return signed ? withData(products) : status(99, "verify error");
            case "/supersdk/Payment/list":
                if (!signed) return status(99, "verify error");
                for (JsonElement p : JsonParser.parseString(products).getAsJsonArray()) {
                    if (p.getAsJsonObject().get("product_id").getAsString().equals(f.get("product_id"))) return withData(paymentList);
                }
                return status(903, "product not found: " + f.get("product_id"));
            case "/supersdk/Payment/verify":
                if (!signed) return status(99, "verify error");
                return grantedPurchases.contains(f.get("product_id")) || grantedPurchases.contains(f.get("order_id"))
                        ? status(0, "paid") : status(902, "unpaid");
            case "/supersdk/Announcement/list":
                return signed ? withData("[{\"title\":\"Welcome\",\"content\":\"Server maintenance on Monday 10:00.\"}]") : status(99, "verify error");
            case "/supersdk/Member/verificationStatus":
                return signed ? verificationStatus(f) : status(99, "verify error");
            case "/supersdk/Member/smsVerificationCode":
                if (!signed) return status(99, "verify error");
                if (findMember(f.get("account")) == null) return status(101, "account does not exist");
                mobileCodes.put(f.get("account") + "|" + f.get("mobile_number"), newCode());
                return status(0, "sms sent");
            case "/supersdk/Member/verification":
                return signed ? verification(f) : status(99, "verify error");
            case "/supersdk/Member/deleteAccount":
                if (!signed) return status(99, "verify error");
                Account del = findMember(f.get("account"));
                if (del == null) return status(101, "account does not exist");
                accounts.values().removeIf(a -> a == del);
                sessions.values().removeIf(a -> a == del);
                return status(0, "deleted");
            case "/ad/rewarded/order":
                if (!signed) return "{\"code\":99,\"msg\":\"verify error\"}";
                return "{\"id\":\"AD" + UUID.randomUUID().toString().substring(0, 8) + "\"}";
            case "/garrimex/user/tags":
                return signed ? status(0, "ok") : status(99, "verify error");
            default:
                return null;
        }
    }

    private String login(Map<String, String> f) {
        Account a;
        if (f.containsKey("account")) {
            a = accounts.get(f.get("account"));
            if (a == null || a.password == null) return status(101, "account does not exist");
            if (!a.password.equals(f.get("password"))) return status(102, "wrong password");
        } else if (f.containsKey("fb_id") || f.containsKey("google_id") || f.containsKey("line_id")) {
            String provider = f.containsKey("fb_id") ? "fb" : f.containsKey("google_id") ? "google" : "line";
            String token = f.get(provider + "_token");
            if (token == null || token.isEmpty()) return status(105, "invalid token");
            a = accounts.computeIfAbsent(provider + ":" + f.get(provider + "_id"), k -> newAccount());
        } else if (f.containsKey("uuid") && !f.get("uuid").isEmpty()) {
            a = accounts.computeIfAbsent("guest:" + f.get("uuid"), k -> newAccount());
        } else {
            return status(106, "missing login fields");
        }
        if (a.smsRequired) {
            smsCodes.put(a.memberAccount, newCode());
            JsonObject reply = new JsonObject();
            reply.addProperty("status", 800);
            reply.addProperty("message", "sms verification required");
            reply.add("info", info(a));
            return gson.toJson(reply);
        }
        return loggedIn(a, newSession(a));
    }

    private String regBind(Map<String, String> f) {
        String name = f.get("account");
        if (name == null || name.isEmpty() || f.get("password") == null || f.get("password").isEmpty()) {
            return status(106, "missing account or password");
        }
        if (accounts.containsKey(name)) return status(104, "account already exists");
        Account a = f.containsKey("uuid") ? accounts.remove("guest:" + f.get("uuid")) : null;
        if (a == null) a = newAccount();
        a.name = name;
        a.password = f.get("password");
        accounts.put(name, a);
        return loggedIn(a, newSession(a));
    }

    private String verificationStatus(Map<String, String> f) {
        Account a = findMember(f.get("account"));
        if (a == null) return status(101, "account does not exist");
        JsonObject mobile = new JsonObject();
        mobile.addProperty("auth", a.mobileVerified ? 1 : 0);
        mobile.addProperty("info", a.mobileVerified ? a.mobile : "");
        JsonObject email = new JsonObject();
        email.addProperty("auth", a.emailVerified ? 1 : 0);
        email.addProperty("info", a.email == null ? "" : a.email);
        JsonObject data = new JsonObject();
        data.add("mobile", mobile);
        data.add("email", email);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 0);
        reply.addProperty("message", "ok");
        reply.add("data", data);
        return gson.toJson(reply);
    }

    private String verification(Map<String, String> f) {
        Account a = findMember(f.get("account"));
        if (a == null) return status(101, "account does not exist");
        String value = f.get("value") == null ? "" : f.get("value");
        if ("mobile".equals(f.get("type"))) {
            int last = value.lastIndexOf('|');
            String number = last < 0 ? value : value.substring(0, last);
            String code = mobileCodes.get(a.memberAccount + "|" + number);
            if (last < 0 || code == null || !code.equals(value.substring(last + 1))) return status(801, "wrong sms code");
            mobileCodes.remove(a.memberAccount + "|" + number);
            a.mobile = number;
            a.mobileVerified = true;
            return status(0, "mobile verified");
        } else if ("email".equals(f.get("type"))) {
            a.email = value;
            a.emailVerified = false;
            return status(0, "verification mail sent");
        }
        return status(106, "unknown verification type");
    }

    private static String questionnaire(Map<String, String> q) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Questionnaire " + html(q.get("cid")) + "</title></head><body>"
                + "<h1>Questionnaire " + html(q.get("cid")) + "</h1><p>Game " + html(q.get("game_id")) + ", member " + html(q.get("account")) + "</p></body></html>";
    }

    private static String html(String value) {
        return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private Account newAccount() {
        return new Account(String.valueOf(nextMember++));
    }

    private String newSession(Account a) {
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, a);
        return session;
    }

    private static String newCode() {
        return String.format("%06d", (int) (Math.random() * 1_000_000));
    }

    private Account findMember(String memberAccount) {
        for (Account a : accounts.values()) {
            if (a.memberAccount.equals(memberAccount)) return a;
        }
        return null;
    }

    private JsonObject info(Account a) {
        JsonObject info = new JsonObject();
        info.addProperty("member_account", a.memberAccount);
        return info;
    }

    private String loggedIn(Account a, String session) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 0);
        reply.addProperty("message", "ok");
        reply.addProperty("session", session);
        reply.add("info", info(a));
        return gson.toJson(reply);
    }

    private String withData(String jsonArray) {
        return "{\"status\":0,\"message\":\"ok\",\"data\":" + (jsonArray == null ? "null" : jsonArray) + "}";
    }

    private String status(int status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        return gson.toJson(reply);
    }
}
