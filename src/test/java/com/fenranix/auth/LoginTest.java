/*
 * Robolectric tests that drive the login SDK as a game does. Each test gets a fresh
 * SuperSDKManager singleton, initialized in portrait with a fixed game id and key. It then clicks
 * through the login screens and checks the callback Result, the stored preferences and the
 * requests that FenranixBackend recorded. The backend and the Graph request interception are
 * started once for the class, and the backend is stopped after all tests. Screens are built by
 * hand from the intents the SDK starts, because Robolectric records started activities instead of
 * launching them. Background work is awaited by polling, and tick moves the main looper past the
 * screens' click guards.
 */
package com.fenranix.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.appevents.AccessTokenAppIdPair;
import com.facebook.appevents.AppEvent;
import com.facebook.appevents.AppEventCollection;
import com.facebook.appevents.AppEventQueue;
import com.facebook.internal.FacebookInitProvider;
import com.facebook.login.LoginClient;
import com.fenranix.auth.activity.GuestLoginPromptActivity;
import com.fenranix.auth.activity.LoginMainActivity;
import com.fenranix.auth.activity.MemberArticleActivity;
import com.fenranix.auth.activity.SmsOtpDialog;
import com.fenranix.auth.activity.WecanLoginCenterActivity;
import com.fenranix.auth.backend.FenranixBackend;
import com.fenranix.auth.fragment.AccountRegisterFragment;
import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.model.callback.Info;
import com.fenranix.auth.utils.CustomAlertDialog;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.provider.FirebaseInitProvider;

import net.garrimex.session.UserSession;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The login jobs as a game drives them: SuperSDKManager.instance + initialize, startLogin, the
 * login screens, the SMS code dialog, logout and events, against the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The same id and key go to initialize here and to the backend, so the two agree.
     */
    private static final String GAME_ID = "g100";
    private static final String GAME_KEY = "key-100";
    /**
     * Static, so one server runs for the whole class; what it records persists from one test into
     * the next.
     */
    private static FenranixBackend backend;

    private Activity game;
    private SuperSDKManager sdk;
    /**
     * One callback object per test; tests call clear() before a step so that await sees only the
     * next answer.
     */
    private final Result result = new Result();

    /**
     * Keeps only the latest Info or ErrorInfo; a later callback overwrites an earlier one.
     */
    static class Result implements SuperSDKCallback {
        Info info;
        ErrorInfo error;

        @Override
        public void onSuccess(Info info) {
            this.info = info;
        }

        @Override
        public void onFail(ErrorInfo errorInfo) {
            this.error = errorInfo;
        }

        void clear() {
            info = null;
            error = null;
        }
    }

    @BeforeClass
    public static void startBackend() throws Exception {
        // start() returns the backend itself, so it is built, started and stored in one step.
        backend = new FenranixBackend(GAME_KEY).start();
        // URL.setURLStreamHandlerFactory may be set only once per JVM, so install() returns early
        // after its first call.
        FacebookGraphStandIn.install();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void setUp() throws Exception {
        // a game process starts without the SDK singleton
        Field field = SuperSDKManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        // Clearing the static field by reflection makes SuperSDKManager.instance build a new
        // manager, so no state from an earlier test carries over.
        field.set(null, null);
        // Android starts the manifest's providers with the process (Facebook's SDK, Firebase's default app)
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.fenranix.auth.FacebookInitProvider");
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.fenranix.auth.firebaseinitprovider");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = SuperSDKManager.instance(game);
        // Every test begins initialized; running the main looper for up to 2 s lets the work that
        // initialize posted finish first.
        sdk.initialize(SuperSDKManager.Orientation.PORTRAIT, GAME_ID, GAME_KEY, SuperSDKManager.SuperSdkLanguage.EN);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /**
     * Polls up to 500 times with 20 ms sleeps (about 10 s), running due main-looper tasks each
     * pass so that callbacks posted there are delivered. A final idle and check fail the test with
     * "timed out" if done never holds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Lets the screens' 1 s double-tap guards pass. */
    private static void tick() {
        // Advances the looper clock, not wall time, 100 ms beyond the 1 s window, so the next
        // performClick is not dropped.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
    }

    private SharedPreferencesUtils prefs() {
        // Built anew per call, so each assertion reads the preferences as they are at that moment.
        return new SharedPreferencesUtils(RuntimeEnvironment.getApplication());
    }

    private <T extends Activity> T startNext(Class<T> type) {
        // Takes the next recorded start and removes it from the record, so each call sees the
        // screen opened after the previous one.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views exist before
        // findViewById.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private LoginMainActivity openLoginScreen() {
        // Drops older recorded starts, so startNext finds the screen that this startLogin opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        sdk.startLogin(game, result);
        return startNext(LoginMainActivity.class);
    }

    private WecanLoginCenterActivity openAccountScreen() {
        LoginMainActivity main = openLoginScreen();
        // The screen has just been built; this tick moves the clock so the click below is not
        // dropped by the 1 s guard.
        tick();
        main.findViewById(R.id.btn_iCan_login).performClick();
        assertTrue(main.isFinishing());
        return startNext(WecanLoginCenterActivity.class);
    }

    private static void fill(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private int calls(String path) {
        // Counts every request to path that the backend has recorded so far, including those of
        // earlier tests in the class.
        return backend.getRequests(path).size();
    }

    /**
     * Logs a marker event and answers the names of the events that Facebook's queue took for
     * upload up to it, taking them out of the queue.
     */
    private List<String> facebookEvents() throws Exception {
        // The marker is logged now, so the loop below can stop once Facebook's background queue
        // has taken it in.
        sdk.logEvent(game, "test_marker", new Bundle());
        // The queue's collection is a private static field, so it is read by reflection on each
        // pass.
        Field queue = AppEventQueue.class.getDeclaredField("appEventCollection");
        queue.setAccessible(true);
        List<String> names = new ArrayList<>();
        // Up to 500 passes of 20 ms, about 10 s, before the assertion below fails.
        for (int i = 0; i < 500 && !names.contains("test_marker"); i++) {
            AppEventCollection events = (AppEventCollection) queue.get(null);
            for (AccessTokenAppIdPair key : events.keySet()) {
                // Each pass collects the names of the events pending for every access-token/app
                // pair.
                for (AppEvent event : events.get(key).getEventsToPersist()) names.add(event.getName());
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", names.contains("test_marker"));
        return names;
    }

    private static void clickSpan(TextView view) {
        Spanned text = (Spanned) view.getText();
        // Fires the first ClickableSpan in the text, as a tap on that link would; text without
        // such a span throws.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(view);
    }

    @Test
    public void initializeSwitchesAndLanguage() {
        // These static fields were filled by the initialize call in setUp.
        assertEquals(GAME_ID, SuperSDKManager.gameID);
        assertEquals(GAME_KEY, SuperSDKManager.gameKey);
        assertEquals(SuperSDKManager.Orientation.PORTRAIT, SuperSDKManager.screenOrientation);
        // Each switch is set both ways and read back; alerts end switched on for the later steps.
        sdk.setLogEnable(false);
        assertFalse(SuperSDKManager.mLogger.isLogEnable());
        sdk.setLogEnable(true);
        assertTrue(SuperSDKManager.mLogger.isLogEnable());
        sdk.setAlertEnable(false);
        assertFalse(sdk.isShowAlert());
        sdk.setAlertEnable(true);

        // CCB mode hides the Facebook button
        assertEquals(View.VISIBLE, openLoginScreen().findViewById(R.id.btn_facebook_login).getVisibility());
        sdk.setCCBModeEnable(true);
        assertTrue(sdk.isCCBMode());
        // A new login screen is opened after the switch, and it must show the CCB layout with its
        // English title.
        LoginMainActivity ccb = openLoginScreen();
        assertEquals(View.GONE, ccb.findViewById(R.id.btn_facebook_login).getVisibility());
        assertEquals("Choose a login method", ((TextView) ccb.findViewById(R.id.tv_title)).getText().toString());
        // Reset so the later language checks see the normal layout.
        sdk.setCCBModeEnable(false);

        // the screens follow the SDK language, whatever the device language is
        sdk.setSdkLanguage(SuperSDKManager.SuperSdkLanguage.JP);
        LoginMainActivity jp = openLoginScreen();
        assertEquals("ログイン方法を選択", ((TextView) jp.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("ゲスト", ((TextView) jp.findViewById(R.id.btn_guest_login)).getText().toString());
        sdk.setSdkLanguage(SuperSDKManager.SuperSdkLanguage.TW);
        LoginMainActivity tw = openLoginScreen();
        assertEquals("選擇登入方式", ((TextView) tw.findViewById(R.id.tv_title)).getText().toString());
        // English is restored so that no later step in this test reads a translated text.
        sdk.setSdkLanguage(SuperSDKManager.SuperSdkLanguage.EN);
    }

    @Test
    public void startLoginChecksArgumentsThenAutoLogsIn() throws Exception {
        // An empty game id makes startLogin fail with "-2" and start no screen; the valid id is
        // set back right after.
        sdk.initialize(SuperSDKManager.Orientation.PORTRAIT, "", GAME_KEY, SuperSDKManager.SuperSdkLanguage.EN);
        sdk.startLogin(game, result);
        assertEquals("-2", result.error.getErrorCode());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        sdk.initialize(SuperSDKManager.Orientation.PORTRAIT, GAME_ID, GAME_KEY, SuperSDKManager.SuperSdkLanguage.EN);

        // no stored session: the login screen opens in its own task
        result.clear();
        sdk.startLogin(game, result);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginMainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(sdk.isAutoLogin());

        // a stored session logs in without a screen
        String member = backend.addAccount("autoplayer", "secret99");
        // A first login through the account screen, with the auto-login box left as it is, stores
        // the session and turns auto-login on.
        accountLogin(openAccountScreen(), "autoplayer", "secret99");
        await(() -> result.info != null);
        String session = prefs().getSession();
        assertEquals(result.info.getSession(), session);
        assertTrue(sdk.isAutoLogin());
        result.clear();
        sdk.startLogin(game, result);
        await(() -> result.info != null || result.error != null);
        // The auto-login answer has type "wecan" in lower case, unlike the "Wecan" of a login made
        // on the account screen.
        assertEquals("wecan", result.info.getCallbackType());
        assertEquals(session, result.info.getSession());
        // Both fields carry the member id that addAccount returned.
        assertEquals(member, result.info.getDebugWhitelist());
        assertEquals(member, result.info.getDecryptAccount());
        // The session sent to autoLogin is the stored one; it is read from the latest autoLogin
        // request.
        List<Map<String, String>> auto = backend.getRequests("/supersdk/IcanUser/autoLogin");
        assertEquals(session, auto.get(auto.size() - 1).get("session"));
        // No screen was started, so the auto login needed no UI.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // a session the back end no longer knows: login screen, logged out, onFail
        prefs().setSession("expired-session");
        result.clear();
        sdk.startLogin(game, result);
        await(() -> result.error != null);
        assertEquals("103", result.error.getErrorCode());
        assertEquals(LoginMainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(sdk.isAutoLogin());
        // The stored login type is cleared to "" along with the auto-login flag.
        assertEquals("", prefs().getLoginType());
    }

    /**
     * Fills both fields on the decor view, ticks past the click guard and taps login. It does not
     * wait, so callers await the result themselves.
     */
    private void accountLogin(WecanLoginCenterActivity center, String account, String password) {
        fill(center.getWindow().getDecorView(), R.id.et_account, account);
        fill(center.getWindow().getDecorView(), R.id.et_pwd, password);
        tick();
        center.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void guestLoginFirstThroughThePrompt() throws Exception {
        LoginMainActivity main = openLoginScreen();
        // On a first guest login the guest button leads to a prompt instead of logging in.
        main.findViewById(R.id.btn_guest_login).performClick();
        assertTrue(main.isFinishing());
        GuestLoginPromptActivity prompt = startNext(GuestLoginPromptActivity.class);
        assertEquals("Continue as guest", ((TextView) prompt.findViewById(R.id.btn_ok)).getText().toString());

        // register goes to the account screen on its register tab
        prompt.findViewById(R.id.iv_regist).performClick();
        WecanLoginCenterActivity center = startNext(WecanLoginCenterActivity.class);
        // Page 1 of the ViewPager is the register tab, page 0 the login tab.
        assertEquals(1, ((ViewPager) center.findViewById(R.id.view_pager)).getCurrentItem());
        // Going back from the account screen returns to the login screen.
        center.onBackPressed();
        startNext(LoginMainActivity.class);

        // A new prompt is built by hand to take the guest path from it.
        prompt = Robolectric.buildActivity(GuestLoginPromptActivity.class).setup().get();
        tick();
        prompt.findViewById(R.id.btn_ok).performClick();
        await(() -> result.info != null);
        assertEquals("Guest", result.info.getCallbackType());
        assertTrue(prompt.isFinishing());
        String guest = result.info.getDebugWhitelist();
        assertEquals(guest, prefs().getDecryptAccount());
        assertEquals("Guest", prefs().getLoginType());
        // "complete" is stored after the first guest login; the next part shows later guest taps
        // skipping the prompt.
        assertEquals("complete", prefs().getGuestFirst());
        assertEquals(result.info.getSession(), backend.getSession(guest));
        // The guest's key, built by UserSession.buildUserKey, becomes the current user identity.
        assertEquals(UserSession.buildUserKey(guest), UserSession.userIdentity);

        // later guest logins go straight to the API, as the same guest
        sdk.logout(game);
        result.clear();
        main = openLoginScreen();
        main.findViewById(R.id.btn_guest_login).performClick();
        await(() -> result.info != null);
        assertEquals("Guest", result.info.getCallbackType());
        assertEquals(guest, result.info.getDebugWhitelist());
        assertTrue(main.isFinishing());
        // the guest's uuid and the device id are the id that Firebase answered
        String installationId = FirebaseInstallations.getInstance().getId().getResult();
        List<Map<String, String>> logins = backend.getRequests("/supersdk/IcanUser/login");
        // The first guest login is the second-to-last login request and the repeat is the last
        // one, as no other login happened between them.
        assertEquals(installationId, logins.get(logins.size() - 2).get("uuid"));
        assertEquals(installationId, logins.get(logins.size() - 1).get("uuid"));
        assertEquals(installationId, logins.get(logins.size() - 1).get("device_id"));
    }

    @Test
    public void accountLoginTabRulesAndFailures() throws Exception {
        // addAccount gives back the member id that the later Info must carry.
        String member = backend.addAccount("player01", "password1");
        WecanLoginCenterActivity center = openAccountScreen();
        // The account screen opens on page 0, the login tab.
        assertEquals(0, ((ViewPager) center.findViewById(R.id.view_pager)).getCurrentItem());
        EditText pwd = center.findViewById(R.id.et_pwd);

        // the eye shows the password while held
        View eye = center.findViewById(R.id.iv_eye);
        // Press and release are sent as raw touch events, because the eye reacts to holding, not
        // to a click.
        eye.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        eye.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);

        // forgot password opens its page
        center.findViewById(R.id.forget_pwd).performClick();
        MemberArticleActivity page = startNext(MemberArticleActivity.class);
        assertEquals("Forgot password", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("https://passport.example/findPwd/index",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        page.findViewById(R.id.img_close).performClick();
        // Closing the page sets REQUEST_CLOSE_PAGE as the page's result code.
        assertEquals(MemberArticleActivity.REQUEST_CLOSE_PAGE, shadowOf(page).getResultCode());

        // empty or short fields are refused before any call: an alert, or onFail with alerts off
        int before = calls("/supersdk/IcanUser/login");
        accountLogin(center, "", "password1");
        // With alerts on, the empty account brings up a showing CustomAlertDialog.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert instanceof CustomAlertDialog && alert.isShowing());
        // With alerts off, each refusal goes to result.error instead, so each message can be
        // checked.
        sdk.setAlertEnable(false);
        accountLogin(center, "abc", "password1");
        // "abc" has 3 characters, under the 5-20 account rule.
        assertEquals("The account must be 5-20 characters", result.error.getErrorMessage());
        accountLogin(center, "player01", "");
        assertEquals("Please enter your password", result.error.getErrorMessage());
        // "12345" has 5 characters, under the 6-20 password rule.
        accountLogin(center, "player01", "12345");
        assertEquals("The password must be 6-20 characters", result.error.getErrorMessage());
        assertEquals(before, calls("/supersdk/IcanUser/login"));

        // a refused login reaches onFail, and the alert when alerts are on
        sdk.setAlertEnable(true);
        result.clear();
        accountLogin(center, "player01", "wrong-pass");
        await(() -> result.error != null);
        assertEquals("102", result.error.getErrorCode());
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomAlertDialog);
        // A refused login keeps the account screen open for another try.
        assertFalse(center.isFinishing());

        // without the auto-login box the login is stored but not kept for auto-login
        ((CheckBox) center.findViewById(R.id.checkBox)).setChecked(false);
        result.clear();
        accountLogin(center, "player01", "password1");
        await(() -> result.info != null);
        // The callback says "Wecan", while the login type stored in preferences is "wecan".
        assertEquals("Wecan", result.info.getCallbackType());
        assertEquals(member, result.info.getDebugWhitelist());
        assertEquals("wecan", prefs().getLoginType());
        assertEquals(member, prefs().getLastLoginAccount());
        assertEquals(UserSession.buildUserKey(member), UserSession.userIdentity);
        // The unchecked box left auto-login off even though the login succeeded.
        assertFalse(sdk.isAutoLogin());
        assertTrue(center.isFinishing());
    }

    @Test
    public void registerTabAndTermsPage() throws Exception {
        LoginMainActivity main = openLoginScreen();
        // The terms link is a span inside tv_terms, so clickSpan taps it.
        clickSpan(main.findViewById(R.id.tv_terms));
        MemberArticleActivity terms = startNext(MemberArticleActivity.class);
        assertEquals("Terms of Service", ((TextView) terms.findViewById(R.id.tv_title)).getText().toString());
        // The terms URL ends with the SDK language as "?lan=en".
        assertTrue(shadowOf((WebView) terms.findViewById(R.id.web_view)).getLastLoadedUrl().endsWith("?lan=en"));

        WecanLoginCenterActivity center = openAccountScreen();
        // Switching tabs needs a looper pass before the register fragment's view exists.
        center.findViewById(R.id.tv_tab_register).performClick();
        ShadowLooper.idleMainLooper();
        View tab = null;
        // The register fields live in the AccountRegisterFragment's view, so they are found
        // through the fragment rather than the activity.
        for (Fragment f : center.getSupportFragmentManager().getFragments()) {
            if (f instanceof AccountRegisterFragment) {
                tab = f.getView();
            }
        }
        assertNotNull(tab);
        // Alerts are off so that each refusal reaches result.error.
        sdk.setAlertEnable(false);
        fill(tab, R.id.et_account, "newplayer");
        fill(tab, R.id.et_pwd, "password2");
        // The second password differs from the first, which gives the first refusal.
        fill(tab, R.id.et_pwd2, "password3");
        tick();
        tab.findViewById(R.id.btnregister).performClick();
        assertEquals("The two passwords differ", result.error.getErrorMessage());
        fill(tab, R.id.et_pwd2, "password2");
        ((CheckBox) tab.findViewById(R.id.checkBox)).setChecked(false);
        tick();
        tab.findViewById(R.id.btnregister).performClick();
        assertEquals("Please agree to the member terms", result.error.getErrorMessage());
        // Neither refusal reached regbind.
        assertEquals(0, calls("/supersdk/IcanUser/regbind"));

        ((CheckBox) tab.findViewById(R.id.checkBox)).setChecked(true);
        tick();
        tab.findViewById(R.id.btnregister).performClick();
        await(() -> result.info != null);
        assertEquals("Register", result.info.getCallbackType());
        // get(0) relies on this being the only regbind request made in the class.
        assertEquals("newplayer", backend.getRequests("/supersdk/IcanUser/regbind").get(0).get("account"));
        assertEquals("wecan", prefs().getLoginType());
        assertEquals(result.info.getSession(), prefs().getSession());
        assertTrue(center.isFinishing());
    }

    @Test
    public void googleAndFacebookButtons() throws Exception {
        // Google: the sign-in screen starts; the test plays Google and hands back its result
        LoginMainActivity main = openLoginScreen();
        tick();
        main.findViewById(R.id.btn_google_login).performClick();
        ShadowActivity.IntentForResult google = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1001, google.requestCode);
        // A signed-in account with id "g-2001" and ID token "google-id-token" is built here and
        // saved as the default account in sign-in storage, as Google's screen would do.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("g-2001", "google-id-token", "g@example.com",
                null, null, null, null, 4102444800L, "g-2001", new HashSet<>());
        Storage.getInstance(main).saveDefaultGoogleSignInAccount(account, GoogleSignInOptions.DEFAULT_SIGN_IN);
        // The account is handed back as the result of the sign-in request the login screen
        // started.
        shadowOf(main).receiveResult(google.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        await(() -> result.info != null);
        assertEquals("Google", result.info.getCallbackType());
        // The login request that carries google_id "g-2001" also carries the ID token as
        // google_token.
        assertEquals("google-id-token", backend.getRequests("/supersdk/IcanUser/login").stream()
                .filter(f -> "g-2001".equals(f.get("google_id"))).findFirst().get().get("google_token"));
        assertEquals("Google", prefs().getLoginType());
        assertTrue(main.isFinishing());
        // Logged out so the Facebook part starts without a session.
        sdk.logout(game);

        // Facebook: LoginManager starts Facebook's screen; the test plays Facebook (its result and
        // the Graph "me" answer)
        result.clear();
        main = openLoginScreen();
        tick();
        main.findViewById(R.id.btn_facebook_login).performClick();
        ShadowActivity.IntentForResult facebook = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", facebook.intent.getComponent().getClassName());
        // The login request is read from the started intent, so the token and the result below
        // match its application id.
        Bundle extras = facebook.intent.getBundleExtra("com.facebook.LoginFragment:Request");
        LoginClient.Request request = extras.getParcelable("request");
        // The token expires an hour after the test runs, so it is still valid when the SDK uses
        // it.
        AccessToken token = new AccessToken("fb-token-1", request.getApplicationId(), "fb-1001",
                Arrays.asList("email", "public_profile"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                new Date(System.currentTimeMillis() + 3_600_000), null, null);
        Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result",
                LoginClient.Result.Companion.createTokenResult(request, token));
        // Handing back the result leads to a Graph "me" request, which the interception answers
        // with id "fb-1001".
        shadowOf(main).receiveResult(facebook.intent, Activity.RESULT_OK, data);
        await(() -> result.info != null || result.error != null);
        assertEquals("Facebook", result.info.getCallbackType());
        // The login request that carries fb_id "fb-1001" also carries the token as fb_token.
        assertEquals("fb-token-1", backend.getRequests("/supersdk/IcanUser/login").stream()
                .filter(f -> "fb-1001".equals(f.get("fb_id"))).findFirst().get().get("fb_token"));
        assertEquals("Facebook", prefs().getLoginType());
    }

    @Test
    public void smsCodeDialog() throws Exception {
        String member = backend.addAccount("smsplayer", "password1");
        // After requireSms, this account's logins stop at an SMS code step.
        backend.requireSms("smsplayer");
        // Empties the event queue first, so the registration check at the end sees only the events
        // of this test.
        facebookEvents();
        WecanLoginCenterActivity center = openAccountScreen();
        accountLogin(center, "smsplayer", "password1");
        // The dialog appears only after the backend answers, hence the await.
        await(() -> ShadowDialog.getLatestDialog() instanceof SmsOtpDialog);
        SmsOtpDialog dialog = (SmsOtpDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // There is no success yet: the login is waiting for the code.
        assertNull(result.info);

        // cancel closes it and leaves the account screen open
        tick();
        dialog.findViewById(R.id.btn_back).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(center.isFinishing());

        accountLogin(center, "smsplayer", "password1");
        // Waits for a new dialog, since the cancelled one may still be the latest recorded.
        await(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog() instanceof SmsOtpDialog);
        SmsOtpDialog sms = (SmsOtpDialog) ShadowDialog.getLatestDialog();
        TextView resend = sms.findViewById(R.id.btn_resubmit);
        assertFalse(resend.isClickable());
        // The countdown reads 29 s right after the dialog opens, and resend stays locked until it
        // ends.
        assertEquals("Send again in 29 s", resend.getText().toString());

        // resend unlocks after 30 s and re-sends the original login
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertTrue(resend.isClickable());
        int logins = calls("/supersdk/IcanUser/login");
        resend.performClick();
        // Resend repeats the login request once, for the same account.
        await(() -> calls("/supersdk/IcanUser/login") == logins + 1);
        assertEquals("smsplayer", backend.getRequests("/supersdk/IcanUser/login").get(logins).get("account"));
        // Resend locks again after it is used.
        assertFalse(resend.isClickable());

        // a code of the wrong length is refused; the right code logs in
        tick();
        ((EditText) sms.findViewById(R.id.et_otp)).setText("123");
        // The 3-digit code is refused without any smsOtp request.
        sms.findViewById(R.id.btn_submit).performClick();
        assertEquals(0, calls("/supersdk/IcanUser/smsOtp"));
        tick();
        ((EditText) sms.findViewById(R.id.et_otp)).setText(backend.getSmsCode(member));
        // The backend's own code for this member is typed in, so this submit succeeds.
        sms.findViewById(R.id.btn_submit).performClick();
        await(() -> result.info != null || result.error != null);
        assertEquals("Wecan", result.info.getCallbackType());
        assertEquals(member, backend.getRequests("/supersdk/IcanUser/smsOtp").get(0).get("account"));
        assertEquals(result.info.getSession(), prefs().getSession());
        // Success closes both the dialog and the account screen.
        assertFalse(sms.isShowing());
        assertTrue(center.isFinishing());
        // a login of an existing account is no registration
        assertFalse(facebookEvents().contains("fb_mobile_complete_registration"));
    }

    @Test
    public void logoutStatusAndEvents() throws Exception {
        Result status = new Result();
        // Before any login, the status answer is error "-1".
        sdk.getLoginStatus(game, status);
        assertEquals("-1", status.error.getErrorCode());

        backend.addAccount("statusplayer", "password1");
        // Empties the event queue, so the check after the login sees only that login's events.
        facebookEvents();
        accountLogin(openAccountScreen(), "statusplayer", "password1");
        await(() -> result.info != null);
        // a login of an existing account is no registration
        assertFalse(facebookEvents().contains("fb_mobile_complete_registration"));
        String member = result.info.getDebugWhitelist();
        assertTrue(sdk.isAutoLogin());
        Result sent = new Result();
        // Its success is awaited so the call has finished before the status is read.
        sdk.sendSidToServer(member, "sid-7", sent);
        await(() -> sent.info != null);
        status.clear();
        sdk.getLoginStatus(game, status);
        assertEquals("wecan", status.info.getCallbackType());
        assertEquals(member, status.info.getDecryptAccount());

        // events go to AppsFlyer, Firebase and Facebook (Facebook's queue holds them for upload)
        Bundle bundle = new Bundle();
        bundle.putString("role", "knight");
        sdk.logEvent(game, "ican_create", bundle);
        // The queue gains a key once the event has been taken for upload.
        await(() -> !AppEventQueue.getKeySet().isEmpty());

        // Logout clears auto-login and the stored session, and status turns back to error "-1".
        sdk.logout(game);
        assertFalse(sdk.isAutoLogin());
        status.clear();
        sdk.getLoginStatus(game, status);
        assertEquals("-1", status.error.getErrorCode());
        assertEquals("", prefs().getSession());
    }
}
