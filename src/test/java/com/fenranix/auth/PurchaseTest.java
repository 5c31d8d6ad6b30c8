/*
 * Exercises the SDK's purchase path the way a game calls it, under Robolectric. Each test starts a
 * local back end that records every request, resets the SuperSDKManager singleton by reflection
 * and clears stored preferences, so no instance or login carries over between tests. A test writes
 * login state straight into SharedPreferencesUtils, calls the SDK, then polls with the shared
 * await helper until a Cb callback has counted a call. It then checks both what the callback
 * received and which requests reached the back end. The helpers tick, await, text and Cb are
 * shared from SignInTest.
 */
package com.fenranix.auth;

import static com.fenranix.auth.SignInTest.await;
import static com.fenranix.auth.SignInTest.text;
import static com.fenranix.auth.SignInTest.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.facebook.internal.FacebookInitProvider;
import com.fenranix.auth.SignInTest.Cb;
import com.fenranix.auth.activity.AnnouncementActivity;
import com.fenranix.auth.activity.DebugModeActivity;
import com.fenranix.auth.activity.GuestBindingActivity;
import com.fenranix.auth.activity.MemberArticleActivity;
import com.fenranix.auth.activity.MemberCenterActivity;
import com.fenranix.auth.activity.PaymentListActivity;
import com.fenranix.auth.backend.FenranixBackend;
import com.fenranix.auth.billing.BillingServices;
import com.fenranix.auth.model.IabModel;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

/** [purchase] jobs, driven as a game drives them through SuperSDKManager against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private FenranixBackend backend;
    private Activity game;
    private SuperSDKManager sdk;
    private SharedPreferencesUtils prefs;

    @Before
    public void setUp() throws Exception {
        // The back end and the SDK (see initialize below) get the same game key, so the signatures
        // the SDK puts on its requests match what the back end checks.
        backend = new FenranixBackend(SignInTest.GAME_KEY).start();
        FacebookGraphStandIn.install();
        // Robolectric does not start manifest content providers by itself; creating them here with
        // their authorities lets the Facebook and Firebase SDKs initialize as they would in an
        // installed app.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.fenranix.auth.FacebookInitProvider");
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.fenranix.auth.firebaseinitprovider");
        // Nulling the private static field makes SuperSDKManager.instance build a new manager
        // bound to this test's activity instead of returning one left by an earlier test.
        Field instance = SuperSDKManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // A bare Activity plays the game; setup takes it through create, start and resume so the
        // SDK can start screens from it.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = SuperSDKManager.instance(game);
        sdk.initialize(SuperSDKManager.Orientation.PORTRAIT, "G01", SignInTest.GAME_KEY, SuperSDKManager.SuperSdkLanguage.EN);
        // With alerts off, refusals reach the callback without a dialog; the guest case turns them
        // back on to check the dialog.
        sdk.setAlertEnable(false);
        prefs = new SharedPreferencesUtils(game);
        // Cleared after initialize, so every test begins with no login type, account, sid or
        // session.
        prefs.clear();
    }

    @After
    public void tearDown() {
        // BillingServices is shared through getInstance, so it is finished here before the back
        // end stops, keeping its listener and model out of the next test.
        BillingServices.getInstance().finish();
        backend.stop();
    }

    /** A member logged in with Google whose game server id was sent. */
    private void loggedIn() {
        // The first test shows what startPurchase checks: an account and sid, then a login type,
        // then that the type is not Guest.
        prefs.setLoginType("Google");
        prefs.setDecryptAccount("100001");
        prefs.setSid("s1");
        prefs.setSession("session-1");
    }

    private static IabModel model(String productId) {
        IabModel model = new IabModel();
        model.setProductId(productId);
        // The extra is carried into the verify request, as the billing test checks with
        // "order-extra".
        model.setStandAlone("0");
        model.setExtra("order-extra");
        return model;
    }

    private Cb purchase(IabModel model) {
        // Advancing the clock first lets each purchase pass the SDK's 1 s guard against repeated
        // calls; the callback is returned unanswered for the caller to poll.
        tick();
        Cb cb = new Cb();
        sdk.startPurchase(game, model, cb);
        return cb;
    }

    private static Purchase storePurchase(String orderId, String productId) throws Exception {
        // The purchase token is "token-" plus the order id, so "GPA.1" is verified with
        // "token-GPA.1"; "sig" is only the signature argument the Purchase constructor requires.
        return new Purchase("{\"orderId\":\"" + orderId + "\",\"packageName\":\"com.fenranix.auth\",\"productId\":\"" + productId
                + "\",\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"token-" + orderId + "\"}", "sig");
    }

    @Test
    public void startPurchaseIsRefusedWithoutAPayingLogin() throws Exception {
        // Nothing is stored yet, so the SDK answers uninitialization before looking at the login
        // type.
        Cb none = purchase(model("item01"));
        await(() -> none.calls > 0);
        assertEquals(text(R.string.uninitialization), none.error.getErrorMessage());
        // Account and sid are now set, but with no login type the answer becomes
        // please_login_first.
        prefs.setDecryptAccount("100001");
        prefs.setSid("s1");
        Cb noType = purchase(model("item01"));
        await(() -> noType.calls > 0);
        assertEquals(text(R.string.please_login_first), noType.error.getErrorMessage());
        prefs.setLoginType("Guest");
        // Alerts back on, so the guest refusal also shows a dialog, checked just below.
        sdk.setAlertEnable(true);
        Cb guest = purchase(model("item01"));
        await(() -> guest.calls > 0);
        assertEquals(text(R.string.guest_not_purchase), guest.error.getErrorMessage());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // None of the three refused calls got as far as asking the back end for a payment list.
        assertEquals(0, backend.getRequests("/supersdk/Payment/list").size());
    }

    @Test
    public void paymentListGoesToGooglePlayOrOpensTheList() throws Exception {
        loggedIn();
        // no list: straight to Google Play, which is unavailable here, so the purchase fails
        backend.setPaymentList(null);
        Cb direct = purchase(model("item01"));
        await(() -> direct.calls > 0);
        // The error code is the billing response code written as a decimal string.
        assertEquals(String.valueOf(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE), direct.error.getErrorCode());
        assertEquals(text(R.string.billing_unavailable), direct.error.getErrorMessage());
        Map<String, String> request = backend.getRequests("/supersdk/Payment/list").get(0);
        assertEquals("item01", request.get("product_id"));
        assertEquals("100001", request.get("to_account"));

        // a product the back end does not sell is refused with its message
        Cb refused = purchase(model("item99"));
        await(() -> refused.calls > 0);
        // The back end's own code and message reach the callback unchanged.
        assertEquals("903", refused.error.getErrorCode());
        assertEquals("product not found: item99", refused.error.getErrorMessage());

        // a list: Google Play first, then the back end's options and the warning row
        backend.setPaymentList("[{\"payment_name\":\"Credit card\",\"payment_link\":\"http://127.0.0.1:18080/pay/card\"}]");
        Cb listed = purchase(model("item01"));
        // Opening the list happens asynchronously, so the test polls until the SDK has started a
        // screen.
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent screen = shadowOf(game).getNextStartedActivity();
        assertEquals(PaymentListActivity.class.getName(), screen.getComponent().getClassName());
        // The list screen is built from the exact Intent the SDK started, so it sees the same
        // extras.
        PaymentListActivity list = Robolectric.buildActivity(PaymentListActivity.class, screen).setup().visible().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Three rows: Google Play, the one option from the back end's list, and the warning row.
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("Google Play", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_text)).getText().toString());
        // the link row opens the payment page; its result 10001 closes the list
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowActivity.IntentForResult page = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(MemberArticleActivity.class.getName(), page.intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/pay/card", page.intent.getStringExtra("INTENT_URL"));
        // Delivering result code 10001 for the page is what makes the list finish.
        shadowOf(list).receiveResult(page.intent, 10001, null);
        assertTrue(list.isFinishing());
        // the Google Play row starts billing; the close icon closes the list
        PaymentListActivity list2 = Robolectric.buildActivity(PaymentListActivity.class, screen).setup().visible().get();
        RecyclerView rows2 = list2.findViewById(R.id.recyclerView);
        // Clock moved on so the Google Play click is not dropped by the 1 s guard.
        tick();
        rows2.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The callback from the purchase started earlier only answers once the Google Play row is
        // clicked and billing fails.
        await(() -> listed.calls > 0);
        assertEquals(text(R.string.billing_unavailable), listed.error.getErrorMessage());
        list2.findViewById(R.id.img_close).performClick();
        assertTrue(list2.isFinishing());
    }

    @Test
    public void billingVerifiesWhatTheStoreHandsBackBeforeReportingSuccess() throws Exception {
        loggedIn();
        Cb cb = new Cb();
        BillingServices billing = BillingServices.getInstance();
        // The listener and model go in before setup, since onPurchasesUpdated reports to this
        // listener and uses this model's extra.
        billing.setPurchaseCallbackListener(cb);
        billing.setIabModel(model("item01")).setup(game);
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        // the back end has no payment for this order: unpaid
        billing.onPurchasesUpdated(ok, Collections.singletonList(storePurchase("GPA.1", "item01")));
        await(() -> cb.calls > 0);
        // 902 is what comes back while the back end holds no payment for the order.
        assertEquals("902", cb.error.getErrorCode());
        Map<String, String> verify = backend.getRequests("/supersdk/Payment/verify").get(0);
        assertEquals("GPA.1", verify.get("order_id"));
        assertEquals("token-GPA.1", verify.get("purchase_token"));
        assertEquals("order-extra", verify.get("extra"));
        // The sid comes from the stored login, not from the model.
        assertEquals("s1", verify.get("sid"));
        // once paid, the purchase is verified and reported
        backend.grantPurchase("GPA.2");
        Cb paid = new Cb();
        // A new listener for each step, so calls counted by an earlier step cannot satisfy the
        // next await.
        billing.setPurchaseCallbackListener(paid);
        billing.onPurchasesUpdated(ok, Collections.singletonList(storePurchase("GPA.2", "item01")));
        await(() -> paid.calls > 0);
        assertTrue(paid.ok());
        // cancelled in the store, and a resend with no store to ask: no verification
        Cb cancelled = new Cb();
        billing.setPurchaseCallbackListener(cancelled);
        // A cancelled store answer carries no purchases, hence the null list.
        billing.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED).build(), null);
        await(() -> cancelled.calls > 0);
        assertEquals(text(R.string.billing_user_canceled), cancelled.error.getErrorMessage());
        billing.resendPurchase();
        ShadowLooper.idleMainLooper();
        // Still two verify requests, GPA.1 and GPA.2: neither the cancel nor the resend reached
        // the back end.
        assertEquals(2, backend.getRequests("/supersdk/Payment/verify").size());
    }

    @Test
    public void productListAndSendSid() throws Exception {
        Cb products = new Cb();
        // No login is set here: the product list is fetched without one.
        sdk.getProductList(products);
        await(() -> products.calls > 0);
        assertEquals(2, products.info.getData().size());
        assertEquals("item01", products.info.getData().get(0).getProductId());
        Cb sent = new Cb();
        // sendSidToServer stores both the account and the sid locally and sends the sid to the
        // back end, as the next checks show.
        sdk.sendSidToServer("100002", "s9", sent);
        await(() -> sent.calls > 0);
        assertTrue(sent.ok());
        assertEquals("s9", prefs.getSid());
        assertEquals("100002", prefs.getDecryptAccount());
        assertEquals("s9", backend.getRequests("/supersdk/IcanUser/sendSid").get(0).get("sid"));
    }

    @Test
    public void debugModeButtonsCallTheSdk() throws Exception {
        // debugMode starts its screen from the game activity, so the game's shadow holds the
        // Intent.
        sdk.debugMode(game);
        Intent screen = shadowOf(game).getNextStartedActivity();
        assertEquals(DebugModeActivity.class.getName(), screen.getComponent().getClassName());
        DebugModeActivity debug = Robolectric.buildActivity(DebugModeActivity.class, screen).setup().get();
        // Whatever the logger's state is, the switch must mirror it and one click must flip it.
        boolean logEnabled = SuperSDKManager.mLogger.isLogEnable();
        Switch log = debug.findViewById(R.id.tv_log);
        assertEquals(logEnabled, log.isChecked());
        log.performClick();
        assertEquals(!logEnabled, SuperSDKManager.mLogger.isLogEnable());
        // nobody logged in: the buttons do nothing
        debug.findViewById(R.id.tv_product_list).performClick();
        debug.findViewById(R.id.tv_member_center).performClick();
        // Neither button started anything while nobody was logged in.
        assertEquals(null, shadowOf(debug).getNextStartedActivity());

        loggedIn();
        debug.findViewById(R.id.tv_member_center).performClick();
        assertEquals(MemberCenterActivity.class.getName(), shadowOf(debug).getNextStartedActivity().getComponent().getClassName());
        debug.findViewById(R.id.tv_show_announcement).performClick();
        assertEquals(AnnouncementActivity.class.getName(), shadowOf(debug).getNextStartedActivity().getComponent().getClassName());
        debug.findViewById(R.id.tv_product_list).performClick();
        // Moves the clock past the 1 s guard so the purchase click right after the product-list
        // click is not dropped.
        tick();
        debug.findViewById(R.id.tv_purchase).performClick();
        debug.findViewById(R.id.tv_events).performClick();
        // These requests run in the background, so the test waits until one product-list and one
        // payment-list request have arrived.
        await(() -> backend.getRequests("/supersdk/Product/list").size() == 1 && backend.getRequests("/supersdk/Payment/list").size() == 1);
        // The purchase button asks for the package name followed by ".item01", not the bare
        // product id.
        assertEquals(debug.getPackageName() + ".item01", backend.getRequests("/supersdk/Payment/list").get(0).get("product_id"));
        prefs.setLoginType("Guest");
        debug.findViewById(R.id.tv_guest_binding).performClick();
        // Guest binding is started from the application context, so its Intent is on the
        // application's shadow, not the debug screen's.
        assertEquals(GuestBindingActivity.class.getName(), shadowOf(game.getApplication()).getNextStartedActivity().getComponent().getClassName());
        debug.findViewById(R.id.tv_change_language).performClick();
        debug.findViewById(R.id.tv_cancel).performClick();
        assertTrue(debug.isFinishing());
    }
}
