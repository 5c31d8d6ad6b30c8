/*
 * Tests drive the "ican" channel adapter the way the UniSDK framework does, under Robolectric,
 * against a local back end and, in one test, a help-desk server. setUp clears the static
 * SuperSDKManager state and the framework, then builds a host activity and a fresh adapter, so no
 * login, game id or singleton carries over between tests. Player flows are played by building each
 * screen from the intent the shadow application recorded, filling its fields and clicking its
 * buttons. Results are read from the adapter's reports list, from the back end's recorded requests
 * and from the SuperSDK log tag. The shadow clock is advanced with tick() before guarded calls,
 * and asynchronous answers are waited for by polling.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.facebook.internal.FacebookInitProvider;
import com.fenranix.auth.FacebookGraphStandIn;
import com.fenranix.auth.R;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.activity.FacebookSharing;
import com.fenranix.auth.activity.GuestBindingActivity;
import com.fenranix.auth.activity.GuestLoginPromptActivity;
import com.fenranix.auth.activity.ImageSharing;
import com.fenranix.auth.activity.LoginMainActivity;
import com.fenranix.auth.activity.MemberCenterActivity;
import com.fenranix.auth.activity.PaymentListActivity;
import com.fenranix.auth.activity.QuestionnaireActivity;
import com.fenranix.auth.activity.WecanLoginCenterActivity;
import com.fenranix.auth.backend.FenranixBackend;
import com.fenranix.auth.billing.BillingServices;
import com.fenranix.auth.model.callback.Info;
import com.fenranix.auth.utils.ShadowFirebaseInstallations;
import com.fenranix.auth.utils.ShadowGoogleApiAvailability;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.google.firebase.provider.FirebaseInitProvider;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;

import net.garrimex.server.HelpDeskServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** [channel] The "ican" adapter driven as the UniSDK framework drives it, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseInstallations.class})
public class SdkicanTest {
    // The back end is built with the same key the adapter gets as its APP_KEY prop, and init
    // copies that prop into SuperSDKManager.gameKey.
    static final String APP_KEY = "ican-key";

    FenranixBackend backend;
    // Only the extend-function test starts a help desk, so this stays null elsewhere and tearDown
    // checks for that.
    HelpDeskServer helpDesk;
    Application app;
    Activity game;
    // Made with orientation "1", which init maps to portrait.
    Sdkican ican;
    // Reads what the SDK stored for the game activity: the decrypted account used to look up
    // back-end sessions, the login type, the session and the language.
    SharedPreferencesUtils prefs;

    @Before
    public void setUp() throws Exception {
        // start() returns the running back end, which tearDown stops again.
        backend = new FenranixBackend(APP_KEY).start();
        FacebookGraphStandIn.install();
        // Creates the Facebook and Firebase init providers under these authorities so those
        // libraries are set up before the adapter touches them.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.fenranix.auth.FacebookInitProvider");
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.fenranix.auth.firebaseinitprovider");
        // The private static singleton is cleared by reflection so SuperSDKManager.instance(game)
        // builds a new manager; otherwise the previous test's login and flags would carry over.
        Field instance = SuperSDKManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // gameID and gameKey are static and only set by a successful init, so they are cleared for
        // tests that check whether init set them.
        SuperSDKManager.gameID = null;
        SuperSDKManager.gameKey = null;
        // Resets the framework so createChannel makes a new channel object for this test.
        SdkMgr.reset();
        app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, so it can start the SDK's
        // screens.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        ican = adapter("1");
        prefs = new SharedPreferencesUtils(game);
        // Moves past the one-second guard so the first guarded call of each test is not refused.
        tick();
    }

    @After
    public void tearDown() {
        // BillingServices is a process-wide singleton and would otherwise keep its state into the
        // next test.
        BillingServices.getInstance().finish();
        backend.stop();
        if (helpDesk != null) helpDesk.stop();
    }

    /** The adapter as the framework makes it: by name, with the game's props. */
    Sdkican adapter(String orientation) throws Exception {
        // The channel is looked up by the name "ican" and cast, so this fails at once if the
        // framework maps that name to another class.
        Sdkican sdk = (Sdkican) SdkMgr.createChannel(game, "ican");
        // After init, APPID shows up as SuperSDKManager.gameID ("G01") and APP_KEY as gameKey.
        sdk.setPropStr("APPID", "G01");
        sdk.setPropStr("APP_KEY", APP_KEY);
        // A null orientation leaves the prop unset, which init treats like "2" (landscape).
        if (orientation != null) sdk.setPropStr("SCR_ORIENTATION", orientation);
        return sdk;
    }

    // Returns the code passed to the init callback; a one-element array is used because the lambda
    // cannot assign a local, and -1 is left if the callback has not run by the time init returns.
    int init(SdkBase sdk) {
        int[] code = {-1};
        sdk.init(c -> code[0] = c);
        return code[0];
    }

    /** Lets the SDK's 1 s guards pass. */
    static void tick() {
        // Two seconds moves the shadow clock well past a one-second window; tests call this before
        // a guarded call that follows another too closely.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
    }

    // Polls every 20 ms for up to 20 s, failing with "timed out" after that. Each round runs the
    // main looper so posted callbacks run, and the sleep gives network threads time to answer.
    static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // One more idle runs anything the satisfying callback posted to the main looper.
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the next report of this call and returns its value. */
    Object awaitReport(String call) throws InterruptedException {
        // The count is taken first so only a report made after this call satisfies the wait; a
        // report already made before it is counted as seen and will not end the wait.
        int seen = count(call);
        await(() -> count(call) > seen);
        return ican.lastReport(call);
    }

    int count(String call) {
        int n = 0;
        // Each report is an array with the call name at index 0 and its value at index 1.
        for (Object[] r : ican.reports) if (call.equals(r[0])) n++;
        return n;
    }

    static boolean logged(SdkBase sdk, String text) {
        // Client-log reports carry their text at index 1; tests search it for fragments such as
        // "onInitDone" or a raw_code.
        for (Object[] r : sdk.reports) if ("saveClientLog".equals(r[0]) && ((String) r[1]).contains(text)) return true;
        return false;
    }

    Intent started(Class<?> screen) {
        // getNextStartedActivity consumes the intent, so each started screen can be checked once;
        // a missing intent is compared as null, giving an assertion failure instead of a
        // NullPointerException.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /** Guest login as a player does it: the guest button, then continue on the guest prompt. */
    void guestLogin() throws Exception {
        // The screens are built from the recorded intents so they get the extras the SDK put in
        // them. This method does not wait; callers await loginDone themselves.
        ican.login();
        LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class, started(LoginMainActivity.class)).setup().get();
        login.findViewById(R.id.btn_guest_login).performClick();
        GuestLoginPromptActivity prompt = Robolectric.buildActivity(GuestLoginPromptActivity.class,
                started(GuestLoginPromptActivity.class)).setup().get();
        prompt.findViewById(R.id.btn_ok).performClick();
    }

    /** Account login on the account tab of the login center; returns the loginDone code. */
    Object accountLogin(String account, String password) throws Exception {
        // The iCan button leads to the login center, whose first fragment is the account tab with
        // the account and password fields.
        ican.login();
        LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class, started(LoginMainActivity.class)).setup().get();
        login.findViewById(R.id.btn_iCan_login).performClick();
        FragmentActivity center = Robolectric.buildActivity(WecanLoginCenterActivity.class,
                started(WecanLoginCenterActivity.class)).setup().get();
        Fragment tab = center.getSupportFragmentManager().getFragments().get(0);
        ((EditText) tab.requireView().findViewById(R.id.et_account)).setText(account);
        ((EditText) tab.requireView().findViewById(R.id.et_pwd)).setText(password);
        // The login button is guarded, and login() was called within the same second.
        tick();
        tab.requireView().findViewById(R.id.btn_login).performClick();
        // Returns the loginDone value: 0 on success and 10 on failure in these tests.
        return awaitReport("loginDone");
    }

    @Test
    public void initSetsFeaturesAndSetsUpTheSdkByOrientation() throws Exception {
        // Init answers synchronously with 0; orientation "1" sets portrait and copies APPID and
        // APP_KEY into SuperSDKManager.
        assertEquals(0, init(ican));
        assertTrue(ican.hasFeature("FEATURE_HAS_MANAGER") && ican.hasFeature("FEATURE_HAS_LOGOUT"));
        assertEquals("G01", SuperSDKManager.gameID);
        assertEquals(APP_KEY, SuperSDKManager.gameKey);
        assertEquals(SuperSDKManager.Orientation.PORTRAIT, SuperSDKManager.screenOrientation);
        assertTrue(logged(ican, "onInitDone"));
        // SCR_ORIENTATION 2 or absent: landscape; any other value skips the set-up yet reports success
        assertEquals(0, init(adapter("2")));
        assertEquals(SuperSDKManager.Orientation.LANDSCAPE, SuperSDKManager.screenOrientation);
        // The orientation is overwritten first so the next check shows init sets landscape again
        // when the prop is absent.
        SuperSDKManager.screenOrientation = 1;
        assertEquals(0, init(adapter(null)));
        assertEquals(SuperSDKManager.Orientation.LANDSCAPE, SuperSDKManager.screenOrientation);
        // gameID is cleared so its staying null shows that orientation "3" skipped the SDK set-up.
        SuperSDKManager.gameID = null;
        Sdkican other = adapter("3");
        assertEquals(0, init(other));
        assertNull(SuperSDKManager.gameID);
        // login without a set-up SDK fails with its code
        other.login();
        // The failed login reports 10 to the game, while the client log keeps the SDK's own code
        // -2.
        assertEquals(10, other.lastReport("loginDone"));
        assertTrue(logged(other, "\"raw_code\":\"-2\""));
    }

    @Test
    public void guestLoginThenBindingOfferBindAndLogout() throws Exception {
        init(ican);
        // Before any login the session reads "not_login", the uid is empty and the auth type is 0.
        assertEquals("not_login", ican.getLoginSession());
        assertEquals("", ican.getLoginUid());
        assertEquals(0, ican.getAuthType());

        guestLogin();
        // A guest login reports 0, uses UIN "0", auth type 2 and the session the back end issued
        // for the stored account.
        assertEquals(0, awaitReport("loginDone"));
        assertEquals("Guest", ican.getPropStr("LOGIN_TYPE"));
        assertEquals("0", ican.getPropStr("UIN"));
        String session = backend.getSession(prefs.getDecryptAccount());
        assertEquals(session, ican.getPropStr("SESSION"));
        assertTrue(ican.hasLogin());
        assertEquals(2, ican.getAuthType());
        assertEquals(session, ican.getLoginSession());
        assertEquals("0", ican.getLoginUid());

        // binding is offered a second after the login
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        started(GuestBindingActivity.class);
        // a guest gets binding instead of a purchase or the member center
        ican.checkOrder(new OrderInfo("item01", "ORD1"));
        started(GuestBindingActivity.class);
        ican.openManager();
        started(GuestBindingActivity.class);
        assertNull(ican.lastReport("checkOrderDone"));

        // Binding needs an account, the password twice and the checked agreement box before the
        // register button is clicked.
        ican.guestBind();
        GuestBindingActivity bind = Robolectric.buildActivity(GuestBindingActivity.class, started(GuestBindingActivity.class)).setup().get();
        ((EditText) bind.findViewById(R.id.et_account)).setText("player01");
        ((EditText) bind.findViewById(R.id.et_pwd)).setText("secret1");
        ((EditText) bind.findViewById(R.id.et_pwd2)).setText("secret1");
        ((CheckBox) bind.findViewById(R.id.checkBox)).setChecked(true);
        bind.findViewById(R.id.btnregister).performClick();
        // A successful bind logs the guest out and clears the login type both in the props and in
        // the stored preferences.
        assertEquals(0, awaitReport("logoutDone"));
        assertFalse(ican.hasLogin());
        assertEquals("", ican.getPropStr("LOGIN_TYPE"));
        assertEquals("", prefs.getLoginType());
        // The bound account then logs in as a normal account, with login type "Wecan".
        assertEquals(0, accountLogin("player01", "secret1"));
        assertEquals("Wecan", ican.getPropStr("LOGIN_TYPE"));
    }

    @Test
    public void accountLoginItsFailureAndLogout() throws Exception {
        // Registers the account on the back end so the login center can check its password.
        backend.addAccount("player02", "secret2");
        init(ican);
        // A wrong password reports 10 to the game, logs the back end's code 102, shows its message
        // as a toast and leaves the player logged out.
        assertEquals(10, accountLogin("player02", "wrong22"));
        assertTrue(logged(ican, "\"raw_code\":\"102\""));
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
        assertFalse(ican.hasLogin());

        // A correct password gives login type "Wecan", auth type 0 and the back end's session for
        // the stored account.
        assertEquals(0, accountLogin("player02", "secret2"));
        assertEquals("Wecan", ican.getPropStr("LOGIN_TYPE"));
        assertEquals(backend.getSession(prefs.getDecryptAccount()), ican.getLoginSession());
        assertEquals(0, ican.getAuthType());
        // only a guest can be bound
        ican.guestBind();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(logged(ican, "\"raw_code\":\"-1\""));

        // Logout reports 0 at once, with no wait, and clears the stored session as well as the
        // adapter's.
        ican.logout();
        assertEquals(0, ican.lastReport("logoutDone"));
        assertEquals("not_login", ican.getLoginSession());
        assertEquals("", prefs.getSession());
    }

    @Test
    public void memberCenterLogoutAndMobileVerified() throws Exception {
        backend.addAccount("player03", "secret3");
        init(ican);
        accountLogin("player03", "secret3");
        ican.openManager();
        // openManager on an account login opens the member center; tick lets its guarded logout
        // button act.
        MemberCenterActivity center = Robolectric.buildActivity(MemberCenterActivity.class, started(MemberCenterActivity.class)).setup().get();
        tick();
        center.findViewById(R.id.btn_logout).performClick();
        assertEquals(0, ican.lastReport("logoutDone"));
        assertFalse(ican.hasLogin());

        // Logs in again so the member-center callback below meets a logged-in adapter.
        accountLogin("player03", "secret3");
        ican.openManager();
        started(MemberCenterActivity.class);
        // the member center's verification dialog reports a verified mobile through the SDK callback
        SuperSDKManager.mSuperSDKCallback.onSuccess(Info.newBuilder().setCallbackType("MobileVerified").build());
        JSONObject answer = new JSONObject((String) ican.lastReport("extendFuncCall"));
        assertEquals("showMemberCenter", answer.getString("methodId"));
        assertTrue(answer.getBoolean("MOBILE_VERIFIED"));
        assertTrue(ican.hasLogin());
    }

    @Test
    public void checkOrderFollowsTheBillingAnswer() throws Exception {
        backend.addAccount("player04", "secret4");
        init(ican);
        accountLogin("player04", "secret4");
        // gameLoginSuccess sends the host id to the back end; the wait makes sure that request is
        // done before the payment requests are counted.
        ican.setPropStr("USERINFO_HOSTID", "s1");
        ican.gameLoginSuccess();
        await(() -> !backend.getRequests("/supersdk/IcanUser/sendSid").isEmpty());

        // A null payment list leaves only the store product, so checkOrder finishes without
        // opening the payment list.
        backend.setProducts("[{\"product_id\":\"ican.item01\"},{\"product_id\":\"item02\"}]");
        backend.setPaymentList(null);
        OrderInfo order = new OrderInfo("item01", "ORD1");
        // The channel's own product id replaces the game's one: the back end is asked for
        // "ican.item01", with the order id as extra and standalone "0".
        order.getSdkPids().put("ican", "ican.item01");
        tick();
        ican.checkOrder(order);
        // The same OrderInfo object is reported back, with status 3 while nothing is paid.
        assertSame(order, awaitReport("checkOrderDone"));
        assertEquals(3, order.getOrderStatus());
        Map<String, String> asked = backend.getRequests("/supersdk/Payment/list").get(0);
        assertEquals("ican.item01", asked.get("product_id"));
        assertEquals("ORD1", asked.get("extra"));
        assertEquals("0", asked.get("standalone"));

        // the store answers with a purchase: unpaid on the back end, then paid
        List<Purchase> bought = Collections.singletonList(new Purchase(
                "{\"orderId\":\"GPA.1\",\"productId\":\"ican.item01\",\"purchaseState\":0,\"purchaseToken\":\"t1\"}", "sig"));
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        // The status is reset to 0 so each later report shows the status the purchase check set.
        order.setOrderStatus(0);
        BillingServices.getInstance().onPurchasesUpdated(ok, bought);
        // The back end has not granted "GPA.1" yet, so the order is set to 3; after grantPurchase
        // the same purchase sets it to 2.
        awaitReport("checkOrderDone");
        assertEquals(3, order.getOrderStatus());
        backend.grantPurchase("GPA.1");
        BillingServices.getInstance().onPurchasesUpdated(ok, bought);
        awaitReport("checkOrderDone");
        assertEquals(2, order.getOrderStatus());

        // with other payment options the payment list opens
        backend.setPaymentList("[{\"payment_name\":\"Card\",\"payment_link\":\"\"}]");
        tick();
        ican.checkOrder(new OrderInfo("item02", "ORD2"));
        await(() -> !backend.getRequests("/supersdk/Payment/list").isEmpty()
                && backend.getRequests("/supersdk/Payment/list").size() == 2);
        started(PaymentListActivity.class);
    }

    @Test
    public void extendFuncTrackCustomEventAndGameLoginSuccess() throws Exception {
        // The help desk gets the app id, key and cipher key from the SDK's string resources so it
        // accepts the SDK's requests; it is kept in the field so tearDown stops it.
        helpDesk = new HelpDeskServer(app.getString(R.string.garrimex_app_id), app.getString(R.string.garrimex_app_key),
                app.getString(R.string.garrimex_cipher_key), 3_600_000L).start(HelpDeskServer.DEFAULT_PORT);
        backend.addAccount("player05", "secret5");
        init(ican);
        // before login each query fails, and the game hears a failure
        for (String method : new String[]{"accountVerification", "showQuestionnaire", "getUnreadMessage"}) {
            tick();
            ican.extendFunc("{\"methodId\":\"" + method + "\"}");
            JSONObject refused = new JSONObject((String) ican.lastReport("extendFuncCall"));
            assertEquals(method, refused.getString("methodId"));
            assertEquals(-1, refused.getInt("respCode"));
        }
        accountLogin("player05", "secret5");
        // Sets the unread count for the logged-in account, which getUnreadMessage reads later.
        helpDesk.setUnreadCount(prefs.getDecryptAccount(), 3);
        ican.extendFunc("{\"methodId\":\"accountVerification\"}");
        // This call reports nothing, so the awaited report below is the verification answer.
        ican.extendFunc("{\"methodId\":\"setCCBModeEnable\",\"enable\":false}");
        // the answer is the request's own, whatever came after it
        JSONObject verified = new JSONObject((String) awaitReport("extendFuncCall"));
        assertEquals("accountVerification", verified.getString("methodId"));
        assertEquals(0, verified.getInt("respCode"));
        // accountVerification answers with respCode 0 and mobileValidation 0 for this account.
        assertEquals(0, verified.getInt("mobileValidation"));

        ican.setPropStr("USERINFO_HOSTID", "s9");
        // Going through the framework, ntGameLoginSuccess sends account "0" and the host id "s9"
        // as sid.
        SdkMgr.getInst().ntGameLoginSuccess();
        await(() -> !backend.getRequests("/supersdk/IcanUser/sendSid").isEmpty());
        assertEquals("0", backend.getRequests("/supersdk/IcanUser/sendSid").get(0).get("account"));
        assertEquals("s9", backend.getRequests("/supersdk/IcanUser/sendSid").get(0).get("sid"));
        SuperSDKManager sdk = SuperSDKManager.instance(game);
        // Turns on the SDK log so sdkLog can find its entries; answers records the report count so
        // later checks count only new answers.
        sdk.setLogEnable(true);
        int answers = count("extendFuncCall");

        // logEvent logs each parameter as a key/value pair but leaves methodId out;
        // ntTrackCustomEvent logs the pairs of its JSON in the same form.
        ican.extendFunc("{\"methodId\":\"logEvent\",\"eventName\":\"lv\",\"level\":5}");
        assertTrue(sdkLog("key : level , value : 5"));
        assertFalse(sdkLog("key : methodId"));
        SdkMgr.getInst().ntTrackCustomEvent("tut", "{\"step\":\"2\"}");
        assertTrue(sdkLog("key : step , value : 2"));
        // getProductList answers asynchronously with the request's tag and the back end's two
        // products.
        ican.extendFunc("{\"methodId\":\"getProductList\",\"tag\":\"p\"}");
        JSONObject products = new JSONObject((String) awaitReport("extendFuncCall"));
        assertEquals("p", products.getString("tag"));
        assertEquals(0, products.getInt("respCode"));
        assertEquals(2, products.getJSONArray("data").length());
        assertEquals("item02", products.getJSONArray("data").getJSONObject(1).getString("product_id"));
        assertEquals("330 gems", products.getJSONArray("data").getJSONObject(1).getString("product_name"));
        // sendSidToServer repeats the sid request, so the back end sees a second one.
        ican.extendFunc("{\"methodId\":\"sendSidToServer\"}");
        await(() -> backend.getRequests("/supersdk/IcanUser/sendSid").size() == 2);
        ican.extendFunc("{\"methodId\":\"setSdkLanguage\",\"language\":\"JP\"}");
        ican.extendFunc("{\"methodId\":\"setSdkLanguage\",\"language\":\"FR\"}");
        // After the JP and then the FR call the stored language index reads 2.
        assertEquals(2, prefs.getSdkLanguage());
        ican.extendFunc("{\"methodId\":\"setAlertEnable\",\"enable\":true}");
        assertTrue(sdk.isShowAlert());
        // Without an enable field the alert flag is turned off.
        ican.extendFunc("{\"methodId\":\"setAlertEnable\"}");
        assertFalse(sdk.isShowAlert());
        ican.extendFunc("{\"methodId\":\"setCCBModeEnable\",\"enable\":true}");
        assertTrue(sdk.isCCBMode());
        // A request naming another channel is ignored, so CCB mode stays on.
        ican.extendFunc("{\"methodId\":\"setCCBModeEnable\",\"channel\":\"other\",\"enable\":false}");
        assertTrue(sdk.isCCBMode());
        // Of the calls since the count was taken, only getProductList sent an answer.
        assertEquals(answers + 1, count("extendFuncCall"));

        tick();
        ican.extendFunc("{\"methodId\":\"showQuestionnaire\",\"roleID\":\"r1\"}");
        // The role id reaches the questionnaire screen as its "cid" extra, and the questionnaire
        // callback is forwarded to the game with its callbackType.
        assertEquals("r1", started(QuestionnaireActivity.class).getStringExtra("cid"));
        SuperSDKManager.mSuperSDKCallback.onSuccess(Info.newBuilder().setCallbackType("Questionnaire").build());
        assertEquals("Questionnaire", new JSONObject((String) ican.lastReport("extendFuncCall")).getString("callbackType"));

        tick();
        ican.extendFunc("{\"methodId\":\"getUnreadMessage\"}");
        // The unread count comes from the help desk asynchronously; the whole answer is shown if
        // the count differs.
        JSONObject unread = new JSONObject((String) awaitReport("extendFuncCall"));
        assertEquals(0, unread.getInt("respCode"));
        assertEquals(unread.toString(), 3, unread.getInt("unreadMessageCount"));

        // An unknown method without a channel answers nothing: the three new answers are the
        // product list, the questionnaire callback and the unread count.
        ican.extendFunc("{\"methodId\":\"nothing\"}");
        assertEquals(answers + 3, count("extendFuncCall"));
        // Naming this channel makes an unknown method answer respCode 1 with "methodId not exist".
        ican.extendFunc("{\"methodId\":\"nothing\",\"channel\":\"ican\"}");
        JSONObject unknown = new JSONObject((String) ican.lastReport("extendFuncCall"));
        assertEquals(1, unknown.getInt("respCode"));
        assertEquals("methodId not exist", unknown.getString("respMsg"));
    }

    boolean sdkLog(String text) {
        // Reads Robolectric's captured log for the "SuperSDK" tag, which fills only while the SDK
        // log is enabled.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SuperSDK")) if (item.msg.contains(text)) return true;
        return false;
    }

    @Test
    public void shareLinkAndImageOnFacebook() throws Exception {
        init(ican);
        // A link share on channel 108 opens the Facebook share screen with the link as its "url"
        // extra.
        ican.share(new ShareInfo("TYPE_LINK", 108, "http://127.0.0.1:18080/share", null, null));
        assertEquals("http://127.0.0.1:18080/share", started(FacebookSharing.class).getStringExtra("url"));
        // the share screen answers through the SDK callback
        SuperSDKManager.mSuperSDKCallback.onSuccess(Info.newBuilder().setCallbackType("FacebookShareLink").build());
        assertEquals(true, ican.lastReport("shareFinished"));
        tick();
        // A text that is not a link is refused at once with shareFinished false.
        ican.share(new ShareInfo("TYPE_LINK", 108, "not a link", null, null));
        assertEquals(false, ican.lastReport("shareFinished"));

        // A real 4x4 PNG is written so the image share has a file to decode.
        File png = new File(app.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        tick();
        // Image sharing decodes the file into SuperSDKManager, which holds a 4-pixel-wide bitmap
        // while the image share screen is open.
        ican.share(new ShareInfo("TYPE_IMAGE", 108, null, png.getPath(), null));
        started(ImageSharing.class);
        assertEquals(4, SuperSDKManager.instance(game).getBitmapToShare().getWidth());
        SuperSDKManager.mSuperSDKCallback.onSuccess(Info.newBuilder().setCallbackType("ImageShare").build());
        assertEquals(true, ican.lastReport("shareFinished"));
        // a ready bitmap goes before the image file
        Bitmap ready = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        tick();
        // When both a bitmap and a path are given, the given bitmap object itself is handed to the
        // share screen.
        ican.share(new ShareInfo("TYPE_IMAGE", 108, null, png.getPath(), ready));
        started(ImageSharing.class);
        assertSame(ready, SuperSDKManager.instance(game).getBitmapToShare());
        // other share channels are not this adapter's
        int reports = ican.reports.size();
        tick();
        ican.share(new ShareInfo("TYPE_LINK", 1, "http://127.0.0.1:18080/share", null, null));
        assertEquals(reports, ican.reports.size());
    }
}
