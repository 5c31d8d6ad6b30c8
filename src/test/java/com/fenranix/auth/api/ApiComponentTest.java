/*
 * Tests ApiComponent directly against the local back end, without SuperSDKManager or any screen.
 * Each request map is built with MapComponent, signed with the same game key the back end checks,
 * and passed to one API method through call, which blocks until the Result callback is done. The
 * tests show that a status 800 login still arrives through onSuccess, that server refusals arrive
 * through onFail with the server's code and message and are also posted as error reports, that a
 * field changed after signing is refused with 99, and that an unreachable server gives -1 with the
 * localized network message.
 */
package com.fenranix.auth.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenranix.auth.Logger;
import com.fenranix.auth.R;
import com.fenranix.auth.api.response.LoginResponse;
import com.fenranix.auth.api.response.SmsOtpResponse;
import com.fenranix.auth.backend.FenranixBackend;
import com.fenranix.auth.listener.HttpCallBack;
import com.fenranix.auth.utils.LocaleManager;
import com.fenranix.auth.utils.MapComponent;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ApiComponentTest {

    /**
     * Used by the back end to check signatures and by signed to make them; ApiComponent itself is
     * never given it.
     */
    private static final String GAME_KEY = "test-game-key";

    private final Context context = RuntimeEnvironment.getApplication();
    private FenranixBackend backend;

    /** What an HttpCallBack received. */
    private static class Result implements HttpCallBack {
        /**
         * volatile so values set on the HTTP callback thread are seen by the polling test thread.
         */
        volatile Object data;
        volatile String code;
        volatile String message;
        volatile boolean done;

        @Override
        public void onSuccess(Object data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onFail(String errorCode, String errorMsg) {
            code = errorCode;
            message = errorMsg;
            done = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        backend = new FenranixBackend(GAME_KEY).start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Polls every 20 ms, draining the main looper each turn, and fails after 20 s; unlike
     * SignInTest's helper it does no final drain.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private static Map<String, String> signed(MapComponent map) {
        // The verify value covers every field already in the map, so all fields must be set before
        // this call; a change made afterwards no longer matches, as the tampered request shows.
        map.setVerify(FenranixBackend.sign(map.getMap(), GAME_KEY));
        return map.getMap();
    }

    private static Map<String, String> accountLogin(String account, String password) {
        MapComponent map = new MapComponent();
        map.setGameId("game01");
        map.setAccount(account);
        map.setPassword(password);
        map.setDeviceId("device-1");
        return signed(map);
    }

    private Result call(java.util.function.BiConsumer<ApiComponent, HttpCallBack> api) throws InterruptedException {
        Result result = new Result();
        // A new ApiComponent with a fresh Logger for every call, so no state passes between calls.
        api.accept(new ApiComponent(context, new Logger()), result);
        await(() -> result.done);
        return result;
    }

    @Test
    public void loginApi_logsInAndAsksForSmsCode() throws Exception {
        String member = backend.addAccount("player01", "secret01");

        Result ok = call((api, cb) -> api.loginApi(accountLogin("player01", "secret01"), cb));
        LoginResponse login = (LoginResponse) ok.data;
        // Status 0 is a completed login, with the session the back end holds for that member.
        assertEquals(0, login.getResponseStatus());
        assertEquals(member, login.getInfoData().getMemberAccount());
        assertEquals(backend.getSession(member), login.getResponseSession());

        // An account that must confirm by SMS gets 800 (still onSuccess), then the code logs it in.
        backend.requireSms("player01");
        LoginResponse otp = (LoginResponse) call((api, cb) -> api.loginApi(accountLogin("player01", "secret01"), cb)).data;
        assertEquals(800, otp.getResponseStatus());
        MapComponent code = new MapComponent();
        code.setGameId("game01");
        code.setAccount(otp.getInfoData().getMemberAccount());
        // The code is read from the back end for the member the 800 answer named.
        code.setCode(backend.getSmsCode(member));
        SmsOtpResponse sms = (SmsOtpResponse) call((api, cb) -> api.smsOtpApi(signed(code), cb)).data;
        assertEquals(0, sms.getResponseStatus());
        assertEquals(backend.getSession(member), sms.getSession());
    }

    @Test
    public void loginApi_wrongPasswordFailsWithServerStatusAndReportsIt() throws Exception {
        backend.addAccount("player02", "secret02");
        // The stored account is what the error report sends as its account field.
        new SharedPreferencesUtils(context).setDecryptAccount("100999");

        Result fail = call((api, cb) -> api.loginApi(accountLogin("player02", "wrong-pw"), cb));
        assertEquals("102", fail.code);
        assertEquals("wrong password", fail.message);

        // The error report is posted separately, after the callback, so the test waits for it.
        await(() -> !backend.getErrorReports().isEmpty());
        JsonObject report = backend.getErrorReports().get(0);
        assertEquals("102", report.get("errorCode").getAsString());
        assertEquals("wrong password", report.get("errorMessage").getAsString());
        assertTrue(report.get("endpoint").getAsString().endsWith("/supersdk/IcanUser/login"));
        assertTrue(report.get("requestParameter").getAsString().contains("player02"));
        assertEquals("100999", report.get("account").getAsString());
        assertEquals("1.1.25", report.get("version").getAsString());

        // A request whose verify does not match is refused too.
        Map<String, String> tampered = accountLogin("player02", "secret02");
        // device_id is changed after signing, so the verify value no longer matches.
        tampered.put("device_id", "other");
        assertEquals("99", call((api, cb) -> api.loginApi(tampered, cb)).code);
    }

    @Test
    public void regBindApi_registersAndBindsGuest() throws Exception {
        MapComponent register = new MapComponent();
        register.setGameId("game01");
        register.setAccount("newplayer");
        register.setPassword("secret03");
        LoginResponse reg = (LoginResponse) call((api, cb) -> api.regBindApi(signed(register), cb)).data;
        assertEquals(0, reg.getResponseStatus());
        assertNotNull(reg.getResponseSession());
        assertEquals(0, ((LoginResponse) call((api, cb) -> api.loginApi(accountLogin("newplayer", "secret03"), cb)).data).getResponseStatus());
        MapComponent again = new MapComponent();
        again.setGameId("game01");
        again.setAccount("newplayer");
        again.setPassword("other");
        // Registering a taken account name is refused with 104.
        assertEquals("104", call((api, cb) -> api.regBindApi(signed(again), cb)).code);

        // Binding keeps the guest's member account.
        MapComponent guest = new MapComponent();
        guest.setGameId("game01");
        guest.setUuid("uuid-guest-1");
        String guestMember = ((LoginResponse) call((api, cb) -> api.loginApi(signed(guest), cb)).data).getInfoData().getMemberAccount();
        MapComponent bind = new MapComponent();
        bind.setGameId("game01");
        bind.setAccount("boundplayer");
        bind.setPassword("secret04");
        // Passing the guest's uuid turns the registration into a bind of that guest.
        bind.setUuid("uuid-guest-1");
        LoginResponse bound = (LoginResponse) call((api, cb) -> api.regBindApi(signed(bind), cb)).data;
        assertEquals(guestMember, bound.getInfoData().getMemberAccount());
    }

    @Test
    public void serverDown_givesNetworkErrorMessage() throws Exception {
        // Stopping the back end first makes the connection fail, so the network error path is
        // taken.
        backend.stop();
        // English is forced so the message can also be compared with a literal English sentence.
        LocaleManager.setDeviceLanguage(context, LocaleManager.selectLocale(LocaleManager.LANGUAGE_EN));

        Result fail = call((api, cb) -> api.loginApi(accountLogin("player01", "secret01"), cb));
        assertEquals("-1", fail.code);
        assertEquals(context.getString(R.string.server_network_error), fail.message);
        assertEquals("Cannot connect to the server. Please check your network.", fail.message);
    }
}
