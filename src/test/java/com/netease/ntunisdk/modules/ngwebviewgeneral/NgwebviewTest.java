/*
 * Robolectric tests for the Ngwebview singleton in two modes. In activity mode it starts
 * NgWebviewActivity for a result. In floating mode NgWebviewProxy2 adds a view to the host
 * activity's window manager. setUp rebuilds the singleton, resets the SDK and module registries
 * and installs a WebViewCallback that records each call in heard. Tests then check three things:
 * what the game heard, what reached ModulesManager (read through callbacksTo), and what the
 * ShadowWebView recorded as loaded, evaluated or registered. tearDown closes any floating window
 * still open, so no test starts with one from an earlier test.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.WebViewProxy;
import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebviewParams;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity.NgWebviewActivity;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview.NgWebviewProxy2;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.ModelAdapterUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NgwebviewTest {

    /**
     * Loopback page address; tests compare it with the shadow's last loaded URL and with the
     * "open:" entry in heard.
     */
    private static final String URL = "http://127.0.0.1:8080/page.html";

    /** What the game hears through WebViewCallback, one "name:args" line a call. */
    private final List<String> heard = new ArrayList<>();
    /**
     * Host activity, built fresh for each test; every open, control, update and close call passes
     * it.
     */
    private Activity game;
    private Ngwebview ng;

    @Before
    public void setUp() throws Exception {
        // Clears the static "ngwebview" field so getInst below builds a new instance; otherwise a
        // page, callback or open state left by one test would carry into the next.
        Field inst = Ngwebview.class.getDeclaredField("ngwebview");
        inst.setAccessible(true);
        inst.set(null, null);
        SdkMgr.reset();
        ModulesManager.getInst().reset();
        // The deviceInfo module answers "wifi" to any request; the user-agent checks below expect
        // "NetType/wifi", which matches this answer.
        ModulesManager.getInst().registerModule("deviceInfo", (source, json) -> "wifi");
        // Empties the recorded framework proxy calls so the nativeCall check reads only this
        // test's entries.
        WebViewProxy.getInstance().getCallbackInterface().calls.clear();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        ng = Ngwebview.getInst();
        // close records only its source, so tests tell a page close ("js"), a game close
        // ("ntExtendFunc") and a back-key close ("onBackPressed") apart.
        ng.setWebViewCallback(new WebViewCallback() {
            public void open(String url, String ctx) { heard.add("open:" + url); }
            public void close(String url, String source, String ctx, String floating) { heard.add("close:" + source); }
            public void control(String action) { heard.add("control:" + action); }
            public void clickTips() { heard.add("clickTips"); }
            public void notifyNative(String id, String reqData) { heard.add("notifyNative:" + id); }
            public void executeJS(String result) { heard.add("executeJS:" + result); }
            public void surveyNotifyNative(String action, String data) { heard.add("survey:" + action); }
        });
    }

    @After
    public void tearDown() {
        // A floating window left open, for instance by a failed assertion, is closed here, and the
        // looper is idled so the posted removal runs before the next setUp.
        if (NgWebviewProxy2.getInstance() != null) {
            NgWebviewProxy2.getInstance().closeWebview("test");
            ShadowLooper.idleMainLooper();
        }
        SdkMgr.reset();
    }

    /**
     * isFloatView "0" picks activity mode; open() below sets "1" for the floating window.
     */
    private static WebViewConfig activityConfig() {
        WebViewConfig cfg = new WebViewConfig();
        cfg.setFloating("Full");
        cfg.setIsFloatView("0");
        return cfg;
    }

    /**
     * Depth-first search that returns the first WebView found under v, or null when the tree has
     * none.
     */
    private static WebView webViewIn(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webViewIn(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    /**
     * The shadow records loaded URLs, evaluated scripts with their callbacks, JS interfaces and
     * goBack or reload counts, which the tests read in place of a real page.
     */
    private static ShadowWebView web(WebView w) {
        return Shadow.extract(w);
    }

    /**
     * Views added through the host's window manager; a floating window appears here and leaves on
     * close.
     */
    private List<View> windowViews() {
        return ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews();
    }

    /** Opens a 600x400 floating window at the game's; the device has an accelerometer. */
    private View openFloat(WebViewConfig cfg) {
        cfg.setWidth(600);
        cfg.setHeight(400);
        return open(cfg);
    }

    /** Opens a floating window of the config's own size. */
    private View open(WebViewConfig cfg) {
        // Registers an accelerometer on the shadow sensor manager before opening, so the window is
        // laid out on a device that has one.
        SensorManager sm = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        cfg.setIsFloatView("1");
        ng.openWebView(game, URL, cfg);
        // Opening posts work to the main looper; idling runs it so the proxy exists and its view
        // has been added when the next lines check them.
        ShadowLooper.idleMainLooper();
        assertNotNull(NgWebviewProxy2.getInstance());
        // The newest window view is taken to be the one just opened.
        return windowViews().get(windowViews().size() - 1);
    }

    /**
     * For each recorded ModulesManager call whose JSON (fourth field) has the given methodId,
     * appends the first two fields, '>', the third field and ';'. Two control calls therefore give
     * "callback>ngWebViewGeneral;callback>ngWebViewGeneral;", and no match gives "".
     */
    private String callbacksTo(String methodId) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (String[] c : ModulesManager.getInst().calls) {
            if (methodId.equals(new JSONObject(c[3]).optString("methodId"))) sb.append(c[0]).append(c[1]).append('>').append(c[2]).append(';');
        }
        return sb.toString();
    }

    @Test
    public void activityModeOpensWithConfigAndUserAgentRefusesAndCloses() {
        // An open with the Application rather than an Activity starts nothing, and neither does an
        // empty URL.
        Application app = RuntimeEnvironment.getApplication();
        ShadowActivity host = shadowOf(game);
        ng.openWebView(app, URL, activityConfig());
        assertNull(shadowOf(app).getNextStartedActivity());
        ng.openWebView(game, "", activityConfig());
        assertNull(host.getNextStartedActivityForResult());

        ng.openWebView(game, URL, activityConfig());
        ShadowActivity.IntentForResult started = host.getNextStartedActivityForResult();
        // The page starts for a result with request code 2099; the same code is passed back to
        // onActivityResult at the end.
        assertEquals(2099, started.requestCode);
        assertEquals(NgWebviewActivity.class.getName(), started.intent.getComponent().getClassName());
        WebviewParams params = (WebviewParams) started.intent.getSerializableExtra("WebviewParams");
        assertEquals(URL, params.getUrl());
        assertTrue(params.isFullScreen());
        assertTrue(params.isSupportBackKey());

        // Building the activity from the captured intent stands in for the system starting it, and
        // makes it the instance that later calls reach.
        NgWebviewActivity page = Robolectric.buildActivity(NgWebviewActivity.class, started.intent).setup().get();
        assertSame(page, NgWebviewActivity.getInstance());
        WebView wv = webViewIn(page.getWindow().getDecorView());
        assertEquals(URL, web(wv).getLastLoadedUrl());
        assertTrue(wv.getSettings().getUserAgentString(), wv.getSettings().getUserAgentString().endsWith(
                " Unisdk/2.1 NetType/wifi os/android35 ngwebview/5.3 package_name/" + game.getPackageName() + " null"));
        assertTrue(heard.contains("open:" + URL));

        // a second open while one is shown
        ng.openWebView(game, URL, activityConfig());
        // While a page is shown, a further open starts no new activity.
        assertNull(host.getNextStartedActivityForResult());

        // the game's JS and callbacks reach the page
        ng.executeJSText("document.title");
        assertEquals("document.title", web(wv).getLastEvaluatedJavascript());
        // Delivering a value to the stored callback is how the result of executeJSText reaches the
        // game as "executeJS:" plus the raw value.
        web(wv).getLastEvaluatedJavascriptCallback().onReceiveValue("\"Page\"");
        assertTrue(heard.contains("executeJS:\"Page\""));
        ng.callbackToWeb("cb1", "{\"a\":1}");
        // callbackToWeb adds methodId and callback_id to the JSON data, escapes it as a JS string
        // and calls window.UniSDKNativeCallback with the id.
        assertEquals("window.UniSDKNativeCallback(\"cb1\", \"{\\\"a\\\":1,\\\"methodId\\\":\\\"NGWebViewCallbackToWeb\\\",\\\"callback_id\\\":\\\"cb1\\\"}\")",
                web(wv).getLastEvaluatedJavascript());
        ng.callbackToWeb("cb2", "");
        // With empty data nothing new is evaluated, so the last script still belongs to cb1.
        assertFalse(web(wv).getLastEvaluatedJavascript().contains("cb2"));

        ng.closeWebview(game);
        assertTrue(page.isFinishing());
        // The close sets result code 1099 with closeWebviewSuccess true; passing that result to
        // onActivityResult clears the shown state, which is why the next open starts a page again.
        assertEquals(1099, shadowOf(page).getResultCode());
        Intent result = shadowOf(page).getResultIntent();
        assertTrue(result.getBooleanExtra("closeWebviewSuccess", false));
        ng.onActivityResult(2099, 1099, result);
        ng.openWebView(game, URL, activityConfig());
        assertNotNull(host.getNextStartedActivityForResult());
    }

    @Test
    public void activityPageBridgeReachesTheGameIsAnsweredAndCloses() throws Exception {
        ng.openWebView(game, URL, activityConfig());
        ActivityController<NgWebviewActivity> controller = Robolectric.buildActivity(NgWebviewActivity.class,
                shadowOf(game).getNextStartedActivityForResult().intent).setup();
        NgWebviewActivity page = controller.get();
        WebView wv = webViewIn(page.getWindow().getDecorView());
        // The object registered as AndroidJSBridge is the page activity itself, so its
        // postMsgToNative is the page's entry into native code.
        NgWebviewActivity bridge = (NgWebviewActivity) web(wv).getJavascriptInterface("AndroidJSBridge");

        // A notify-native message reaches the game as notifyNative with its identifier and is also
        // sent to the module manager as an extendFunc call.
        bridge.postMsgToNative("{\"methodId\":\"ngwebview_notify_native\",\"identifier\":\"id1\",\"reqData\":{\"methodId\":\"guildId\"}}");
        assertTrue(heard.contains("notifyNative:id1"));
        assertEquals("extendFunc>ngWebViewGeneral;", callbacksTo("ngwebview_notify_native"));
        ng.callbackToWeb("id1", "{\"guild\":7}");
        // The game answers the page's identifier through callbackToWeb, which evaluates the native
        // callback on the same page.
        assertTrue(web(wv).getLastEvaluatedJavascript().startsWith("window.UniSDKNativeCallback(\"id1\", \"{\\\"guild\\\":7"));

        bridge.postMsgToNative("{\"methodId\":\"closeWebView\"}");
        assertTrue(page.isFinishing());
        assertEquals(1099, shadowOf(page).getResultCode());
        controller.destroy();
        // Once the page is destroyed the game has heard a close from source "js".
        assertTrue(heard.contains("close:js"));
    }

    @Test
    public void draggableFloatWindowOpensAtTheGamesOrigin() {
        WebViewConfig cfg = new WebViewConfig();
        cfg.setDraggable(true);
        cfg.setOriginX(30);
        cfg.setOriginY(40);
        // A draggable window is placed at the configured origin (30,40) measured from the
        // top-start corner, with FLAG_LAYOUT_NO_LIMITS set so it may be placed past the screen
        // edges.
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) openFloat(cfg).getLayoutParams();
        assertEquals(30, lp.x);
        assertEquals(40, lp.y);
        assertEquals(Gravity.TOP | Gravity.START, lp.gravity);
        assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) != 0);
    }

    @Test
    public void floatWindowIsAddedShownHiddenMovedAndClosed() throws Exception {
        View root = openFloat(new WebViewConfig());
        NgWebviewProxy2 proxy = NgWebviewProxy2.getInstance();
        // A 600x400 window is not reported as covering the screen.
        assertFalse(proxy.isDisplayedScreen());
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
        assertEquals(600, lp.width);
        assertEquals(400, lp.height);
        WebView wv = webViewIn(root);
        assertEquals(URL, web(wv).getLastLoadedUrl());
        assertTrue(wv.getSettings().getUserAgentString().contains(" Unisdk/2.1 NetType/wifi"));
        // In floating mode the proxy itself is the AndroidJSBridge interface.
        assertSame(proxy, web(wv).getJavascriptInterface("AndroidJSBridge"));
        assertTrue(heard.contains("open:" + URL));

        // "hidden" sets the window view to GONE and "show" back to VISIBLE; each call is heard by
        // the game and reported once to the module manager as an NGWebViewControl callback.
        ng.controlWebView(game, "hidden");
        assertEquals(View.GONE, root.getVisibility());
        ng.controlWebView(game, "show");
        assertEquals(View.VISIBLE, root.getVisibility());
        assertTrue(heard.contains("control:hidden") && heard.contains("control:show"));
        assertEquals("callback>ngWebViewGeneral;callback>ngWebViewGeneral;", callbacksTo("NGWebViewControl"));

        // Position and size arrive as "x,y" and "width,height" strings and are written into the
        // window's layout params.
        ng.updateWebView(game, "10,20", "300,200");
        lp = (WindowManager.LayoutParams) root.getLayoutParams();
        assertEquals(10, lp.x);
        assertEquals(20, lp.y);
        assertEquals(300, lp.width);
        assertEquals(200, lp.height);

        ng.executeJSText("1+1");
        // Unlike activity mode, floating mode posts the script to the main looper, so it is
        // evaluated only after idling.
        ShadowLooper.idleMainLooper();
        assertEquals("1+1", web(wv).getLastEvaluatedJavascript());
        web(wv).getLastEvaluatedJavascriptCallback().onReceiveValue("2");
        assertTrue(heard.contains("executeJS:2"));
        ng.callbackToWeb("cb2", "{}");
        ShadowLooper.idleMainLooper();
        assertTrue(web(wv).getLastEvaluatedJavascript().startsWith("window.UniSDKNativeCallback(\"cb2\", "));

        ng.closeWebview(game);
        ShadowLooper.idleMainLooper();
        // Closing clears the proxy instance and removes the view from the window manager; the game
        // hears source "ntExtendFunc", and one NGWebViewClose callback is reported.
        assertNull(NgWebviewProxy2.getInstance());
        assertFalse(windowViews().contains(root));
        assertTrue(heard.contains("close:ntExtendFunc"));
        assertEquals("callback>ngWebViewGeneral;", callbacksTo("NGWebViewClose"));
        // the window can open again after a close
        openFloat(new WebViewConfig());
    }

    @Test
    public void pageBridgeCallsDoWhatTheirBranchesSay() throws Exception {
        WebViewConfig cfg = new WebViewConfig();
        // The navigation bar is turned on so its view exists for the navigation_bar_func checks.
        cfg.setNavigationBarVisible(true);
        View root = openFloat(cfg);
        WebView wv = webViewIn(root);
        NgWebviewProxy2 bridge = (NgWebviewProxy2) web(wv).getJavascriptInterface("AndroidJSBridge");

        bridge.postMsgToNative("{\"methodId\":\"copyToPasteboard\",\"identifier\":\"id1\",\"reqData\":{\"copyText\":\"hello\"}}");
        ShadowLooper.idleMainLooper();
        ClipboardManager cm = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", cm.getPrimaryClip().getItemAt(0).getText().toString());
        // The copy is answered to the page under the request's identifier with a success result.
        assertEquals("window.UniSDKNativeCallback(\"id1\", \"{\\\"result\\\":\\\"success\\\"}\")", web(wv).getLastEvaluatedJavascript());

        bridge.postMsgToNative("{\"methodId\":\"openBrowser\",\"reqData\":{\"webURL\":\"127.0.0.1:8080/x\"}}");
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:8080/x", view.getDataString());

        View topBar = root.findViewById(R.id.top_navigation_bar);
        bridge.postMsgToNative("{\"methodId\":\"navigation_bar_func\",\"reqData\":{\"action\":\"show\"}}");
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, topBar.getVisibility());
        bridge.postMsgToNative("{\"methodId\":\"navigation_bar_func\",\"reqData\":{\"action\":\"hide\"}}");
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, topBar.getVisibility());
        // goBack is checked with history available; the shadow counts the calls.
        web(wv).setCanGoBack(true);
        bridge.postMsgToNative("{\"methodId\":\"navigation_bar_func\",\"reqData\":{\"action\":\"goBack\"}}");
        ShadowLooper.idleMainLooper();
        assertEquals(1, web(wv).getGoBackInvocations());

        // execute_extend_func: the request goes to the UniSDK with the page's identifier
        SdkBase sdk = new SdkBase(game) {
            public String getChannel() { return "test"; }
            public String getSDKVersion() { return "1"; }
            public void init(OnFinishInitListener l) { }
            public void login() { }
            public void logout() { }
            public void checkOrder(OrderInfo o) { }
            public void openManager() { }
            public void upLoadUserInfo() { }
            public String getLoginSession() { return ""; }
            public String getLoginUid() { return ""; }
        };
        SdkMgr.register(sdk);
        bridge.postMsgToNative("{\"methodId\":\"execute_extend_func\",\"identifier\":\"id2\",\"reqData\":{\"methodId\":\"share\",\"channel\":\"test\"}}");
        // The request reaches the SDK's ntExtendFunc with the page identifier added as
        // callback_id.
        JSONObject req = new JSONObject((String) sdk.lastReport("ntExtendFunc"));
        assertEquals("share", req.getString("methodId"));
        assertEquals("id2", req.getString("callback_id"));
        // without a UniSDK it goes to the module manager
        SdkMgr.reset();
        bridge.postMsgToNative("{\"methodId\":\"execute_extend_func\",\"identifier\":\"id3\",\"reqData\":{\"methodId\":\"share\"}}");
        // With no SDK registered, the same request goes to the module manager as an extendFunc
        // call.
        assertEquals("extendFunc>ngWebViewGeneral;", callbacksTo("share"));

        // nativeCall: every event reaches the framework's web view proxy
        bridge.nativeCall("loaded", "x");
        List<String[]> calls = WebViewProxy.getInstance().getCallbackInterface().calls;
        assertEquals("loaded", calls.get(calls.size() - 1)[0]);
        // A second interface, "$CallbackInterface", carries survey events; its "log" call reaches
        // the game as "survey:log" only after the looper is idled.
        Object survey = web(wv).getJavascriptInterface("$CallbackInterface");
        ((NgWebviewProxy2.CallbackInterface) survey).nativeCall("log", "{\"tag\":\"t\",\"message\":\"m\"}");
        ShadowLooper.idleMainLooper();
        assertTrue(heard.contains("survey:log"));

        bridge.postMsgToNative("{\"methodId\":\"closeWebView\",\"reqData\":{\"k\":\"v\"}}");
        ShadowLooper.idleMainLooper();
        assertNull(NgWebviewProxy2.getInstance());
        assertTrue(heard.contains("close:js"));
    }

    @Test
    public void backKeyAndConfigurationChangeAreForwarded() {
        View root = openFloat(new WebViewConfig());
        WebView wv = webViewIn(root);
        web(wv).setCanGoBack(true);
        // With history the back key goes back in the page; without history (below) it closes the
        // window with source "onBackPressed".
        ng.onBackPressed();
        assertEquals(1, web(wv).getGoBackInvocations());

        // full screen needs the new screen size, which the configuration change makes the window read
        ng.updateWebView(game, "0,0", "800,400");
        // Before the configuration change the window still uses the old screen size, so an 800x400
        // request stays 800 wide.
        assertEquals(800, root.getLayoutParams().width);
        RuntimeEnvironment.setQualifiers("w800dp-h400dp");
        ng.onConfigurationChanged(game.getResources().getConfiguration());
        ng.updateWebView(game, "0,0", "800,400");
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, root.getLayoutParams().width);

        web(wv).setCanGoBack(false);
        ng.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNull(NgWebviewProxy2.getInstance());
        assertTrue(heard.contains("close:onBackPressed"));
    }

    /** A draggable config on a device the module lays out without sensor events (a common emulator). */
    private static WebViewConfig problemDeviceDraggable() {
        WebViewConfig cfg = new WebViewConfig();
        cfg.setDraggable(true);
        cfg.setCommonMulator(true);
        return cfg;
    }

    @Test
    public void problemDeviceKeepsTheDraggableWindowInLandscapeAndFillsPortrait() {
        // Landscape 800x400 screen; an explicit 400x600 size and origin are kept as given, not
        // replaced by a full-screen layout.
        RuntimeEnvironment.setQualifiers("w800dp-h400dp");
        WebViewConfig cfg = problemDeviceDraggable();
        cfg.setWidth(400);
        cfg.setHeight(600);
        cfg.setOriginX(30);
        cfg.setOriginY(40);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) open(cfg).getLayoutParams();
        assertEquals(400, lp.width);
        assertEquals(600, lp.height);
        assertEquals(30, lp.x);
        ng.closeWebview(game);
        ShadowLooper.idleMainLooper();

        // first shown in landscape at a third of the width, then turned to portrait: full screen
        View root = open(problemDeviceDraggable());
        // With no size given, the window's width in landscape comes out as 264.
        assertEquals(264, root.getLayoutParams().width);
        RuntimeEnvironment.setQualifiers("w400dp-h800dp");
        ng.onConfigurationChanged(game.getResources().getConfiguration());
        // After turning to portrait, the configuration change makes the window fill the width.
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, root.getLayoutParams().width);
    }

    @Test
    public void fullDraggableWindowTurnedToLandscapeSizesItsBarForAThirdOfTheScreen() {
        WebViewConfig cfg = problemDeviceDraggable();
        cfg.setFloating("Full");
        View back = open(cfg).findViewById(R.id.t_back);
        ng.updateWebView(game, "10,20", "160,200");
        // Scaling the back button's margin: 20 dp x 160/320 gives 10.
        assertEquals(10, ((ViewGroup.MarginLayoutParams) back.getLayoutParams()).leftMargin); // 20 dp x 160/320
        RuntimeEnvironment.setQualifiers("w470dp-h320dp");
        ng.onConfigurationChanged(game.getResources().getConfiguration());
        // 20 dp x 0.33 is 6.6, stored as 6 once turned to landscape.
        assertEquals(6, ((ViewGroup.MarginLayoutParams) back.getLayoutParams()).leftMargin); // 20 dp x 0.33
    }

    @Test
    public void closeReportsTheSideTheDraggableWindowMostlySitsOn() throws Exception {
        RuntimeEnvironment.setQualifiers("w1000dp-h500dp");
        WebViewConfig cfg = new WebViewConfig();
        cfg.setDraggable(true);
        cfg.setOriginX(150); // 600 wide: from 150 to 750, mostly left of the midline at 500
        openFloat(cfg);
        ng.closeWebview(game);
        ShadowLooper.idleMainLooper();
        String close = "";
        // Keeps the JSON of the last NGWebViewClose call, which carries the side the window was on
        // as "floating".
        for (String[] c : ModulesManager.getInst().calls) {
            if (c[3].contains("NGWebViewClose")) close = c[3];
        }
        assertEquals("Left", new JSONObject(close).getString("floating"));
    }

    @Test
    public void refreshIsTakenAgainOnceThePageHasLoaded() {
        ShadowChoreographer.setPaused(true); // frames wait for the clock: the turning icon can't keep the looper busy
        View root = openFloat(new WebViewConfig());
        WebView wv = webViewIn(root);
        View refresh = root.findViewById(R.id.t_refresh);
        refresh.performClick();
        // The first click starts a reload and marks the page as loading; onPageFinished clears
        // that mark, so the third click reloads again.
        refresh.performClick(); // still loading: ignored
        assertEquals(1, web(wv).getReloadInvocations());
        web(wv).getWebViewClient().onPageFinished(wv, URL);
        refresh.performClick();
        assertEquals(2, web(wv).getReloadInvocations());
    }

    @Test
    public void pageImageSaveIsReportedAsSuccessOnlyWhenTheFileIsWritten() throws Exception {
        WebView wv = webViewIn(openFloat(new WebViewConfig()));
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File album = new File(dcim, "ngwebview");
        dcim.mkdirs();
        // A plain file where the album directory should be means the directory cannot be created,
        // so the first save fails; once it is deleted the second save succeeds.
        assertTrue(album.createNewFile()); // a file where the album folder goes: nothing can be written
        assertTrue(saveImage(wv, "img1").contains("failed"));
        assertTrue(album.delete());
        assertTrue(saveImage(wv, "img2").contains("success"));
    }

    /** The page asks to save a 1x1 PNG, storage is allowed; returns the answer the page gets. */
    private String saveImage(WebView wv, String id) throws Exception {
        String png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
        NgWebviewProxy2.getInstance().postMsgToNative("{\"methodId\":\"saveWebImage\",\"identifier\":\"" + id
                + "\",\"reqData\":{\"imageURL\":\"data:image/png;base64," + png + "\"}}");
        // Stands in for the permission module answering with result "0" for the image permission
        // and extra "webSave", which lets the save go ahead.
        ModulesManager.getInst().callback("permission", "ngWebViewGeneral",
                "{\"result\":\"0\",\"permissionName\":\"android.permission.READ_MEDIA_IMAGES\",\"extra\":\"webSave\"}");
        // Polls for up to 100 rounds of 50 ms, idling the main looper each time, until the last
        // script names this request's id; real sleeps give work outside the main looper time to
        // finish. After a timeout it returns whatever was evaluated last.
        for (int i = 0; i < 100 && !String.valueOf(web(wv).getLastEvaluatedJavascript()).contains(id); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return web(wv).getLastEvaluatedJavascript();
    }

    @Test
    public void muMuPlayerVersionsAreComparedPartByPart() {
        WebViewConfig cfg = new WebViewConfig();
        cfg.setMuMuMulator(true);
        ShadowSystemProperties.override("ro.build.version.release", "12");
        ShadowSystemProperties.override("nemud.player_version", "3.5.9");
        ModelAdapterUtil.init(cfg);
        // 3.5.9 is below 3.5.17 because the parts are compared as numbers: 9 < 17.
        assertTrue(ModelAdapterUtil.isProblemDeviceOrMulator()); // older than 3.5.17
        ShadowSystemProperties.override("nemud.player_version", "3.10.0");
        ModelAdapterUtil.init(cfg);
        // 3.10.0 counts as newer because 10 > 5, which a plain string comparison of "3.10" and
        // "3.5" would get the other way round.
        assertFalse(ModelAdapterUtil.isProblemDeviceOrMulator());
    }
}
