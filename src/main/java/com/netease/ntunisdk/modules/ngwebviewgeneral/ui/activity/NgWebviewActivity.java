/*
 * Shows one web page in its own activity, either filling the window or placed in a rectangle taken
 * from WebviewParams. onCreate reads the params and builds a FrameLayout holding a UniWebView. It
 * then sets the window bounds, enables JavaScript and DOM storage, registers itself as the page's
 * AndroidJSBridge, sets the user agent, loads the url and finally reports open to WebViewCallback.
 * The static sInstance points at the live activity from onCreate to onDestroy, and outside code
 * calls onExecuteJsText, onJsCallback, updateSizeAndLocation and closeWebview on it. Closing goes
 * through closeWebview, which records closeSource so that onDestroy can pass it to
 * WebViewCallback.close before the WebView is destroyed.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.netease.ntunisdk.modules.ngwebviewgeneral.Ngwebview;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebviewParams;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview.NgWebviewProxy2;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.UniWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The web view in activity mode: Ngwebview starts it for result with the config in the extra
 * "WebviewParams", and reaches the shown one through getInstance(). When it closes it answers
 * RESULT_HAS_OPEN_CODE (1099) with closeWebviewSuccess, so Ngwebview lets the next one open.
 */
public class NgWebviewActivity extends Activity {

    private static final String TAG = "UniSDK NgWebviewActivity";
    private static final int RESULT_HAS_OPEN_CODE = 1099;

    /**
     * Set only after the params are read, so a start without params never becomes the instance.
     * onDestroy clears it only if it still points here, so a newer activity created before an
     * older one is destroyed stays reachable.
     */
    private static NgWebviewActivity sInstance;

    private WebviewParams wvParams;
    private UniWebView uniWv;
    /**
     * Null until closeWebview runs; if the activity ends any other way, onDestroy reports a null
     * close source.
     */
    private String closeSource;

    public static NgWebviewActivity getInstance() {
        return sInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives null. The activity then closes at once with source "params" and
        // never sets sInstance or creates uniWv, so onDestroy skips the close callback.
        wvParams = (WebviewParams) getIntent().getSerializableExtra("WebviewParams");
        if (wvParams == null) {
            NgWebviewLog.e(TAG, "WebviewParams is null");
            closeWebview("params");
            return;
        }
        sInstance = this;
        FrameLayout root = new FrameLayout(this);
        // UniWebView may add its PDF layer to root while it is constructed, so the web view is
        // inserted at index 0 to stay beneath that layer.
        uniWv = new UniWebView(this, root, wvParams);
        root.addView(uniWv, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
        if (!wvParams.isFullScreen()) {
            // E.g. originX 100, originY 50, width 800 and height 600 give "100,50" and "800,600",
            // which updateSizeAndLocation parses back into window attributes.
            updateSizeAndLocation(wvParams.getOriginX() + "," + wvParams.getOriginY(), wvParams.getWidth() + "," + wvParams.getHeight());
        }
        uniWv.getSettings().setJavaScriptEnabled(true);
        uniWv.getSettings().setDomStorageEnabled(true);
        uniWv.getSettings().setAllowFileAccess(false);
        // Exposes to the page, as window.AndroidJSBridge, only this activity's
        // @JavascriptInterface methods, here postMsgToNative.
        uniWv.addJavascriptInterface(this, "AndroidJSBridge");
        uniWv.setUserAgent(wvParams.getYYGameID(), wvParams.getAppVersionName(), wvParams.getScriptVersion(), wvParams.getChannelID(), wvParams.getAdditionalUserAgent());
        // WebView does not pass a load started by loadUrl through shouldOverrideUrlLoading, so a
        // url without http(s) here is not intercepted.
        uniWv.loadUrl(wvParams.getUrl());
        WebViewCallback callback = Ngwebview.getInst().getWebViewCallback();
        if (callback != null) {
            callback.open(wvParams.getUrl(), wvParams.getWebviewCtx());
        }
    }

    /** Closes the page; closeSource says who asked ("ntExtendFunc", "onBackPressed", ...). */
    public void closeWebview(String closeSource) {
        NgWebviewLog.d(TAG, "closeWebview, closeSource: " + closeSource);
        // Stored before finish so that onDestroy, which runs later, can pass it to
        // WebViewCallback.close.
        this.closeSource = closeSource;
        Intent data = new Intent();
        data.putExtra("closeWebviewSuccess", true);
        // setResult has to come before finish for the caller to receive the code and the
        // closeWebviewSuccess extra.
        setResult(RESULT_HAS_OPEN_CODE, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history and closes, with source "onBackPressed", only when
        // there is no history left.
        if (uniWv != null && uniWv.canGoBack()) {
            uniWv.goBack();
        } else {
            closeWebview("onBackPressed");
        }
    }

    /** Runs JSText in the page and hands its value to WebViewCallback.executeJS. */
    public void onExecuteJsText(final String JSText) {
        // evaluateJavascript has to run on the UI thread while callers may be on any thread. The
        // value arrives JSON-encoded, e.g. "\"ok\"" for a script that yields the string ok.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // uniWv is null after onDestroy or when the params were missing; the script is
                // then dropped and no callback fires.
                if (uniWv == null) {
                    return;
                }
                uniWv.evaluateJavascript(JSText, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        WebViewCallback callback = Ngwebview.getInst().getWebViewCallback();
                        if (callback != null) {
                            callback.executeJS(value);
                        }
                    }
                });
            }
        });
    }

    /**
     * The page's bridge call, as in float mode: closeWebView closes this page, and
     * ngwebview_notify_native and execute_extend_func reach the game through the float proxy's
     * handleExtendFunc.
     */
    @JavascriptInterface
    public void postMsgToNative(String json) {
        // WebView calls this on its JavaScript bridge thread, not on the UI thread.
        NgWebviewLog.d(TAG, "postMsgToNative, json=" + json);
        String methodId;
        try {
            // Bad JSON is logged and ignored; a missing methodId yields "" and matches no branch.
            methodId = new JSONObject(json).optString("methodId");
        } catch (JSONException e) {
            NgWebviewLog.e(TAG, "postMsgToNative JSONException error: " + e.getMessage());
            return;
        }
        // Method names are compared without case, so "closewebview" also closes.
        if ("closeWebView".equalsIgnoreCase(methodId)) {
            closeWebview("js");
        } else if ("ngwebview_notify_native".equalsIgnoreCase(methodId) || "execute_extend_func".equalsIgnoreCase(methodId)) {
            // Each such message builds a fresh NgWebviewProxy2 around this activity and the
            // current callback.
            new NgWebviewProxy2(this, Ngwebview.getInst().getWebViewCallback()).handleExtendFunc(json);
        }
    }

    /** location is "x,y", size is "width,height", in pixels. */
    public void updateSizeAndLocation(String location, String size) {
        String[] xy = location.split(",");
        String[] wh = size.split(",");
        // split gives one part for "100" and three for "1,2,3", and both are rejected. A part that
        // is not a number passes this check, and Integer.parseInt then throws
        // NumberFormatException.
        if (xy.length != 2 || wh.length != 2) {
            NgWebviewLog.e(TAG, "updateSizeAndLocation format error: " + location + " " + size);
            return;
        }
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // With START|TOP, x and y are offsets from the screen's top-left corner rather than from
        // the default gravity's position.
        attributes.gravity = Gravity.START | Gravity.TOP;
        attributes.x = Integer.parseInt(xy[0].trim());
        attributes.y = Integer.parseInt(xy[1].trim());
        attributes.width = Integer.parseInt(wh[0].trim());
        attributes.height = Integer.parseInt(wh[1].trim());
        getWindow().setAttributes(attributes);
    }

    /** Answers the page's request identifier through window.UniSDKNativeCallback. */
    public void onJsCallback(final String identifier, final String respJSONString) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (uniWv != null) {
                    // Quoting both values makes the call window.UniSDKNativeCallback("id",
                    // "{...}"), so the response reaches the page as a JSON string, not as an
                    // object.
                    uniWv.evaluateJavascript("window.UniSDKNativeCallback", JSONObject.quote(identifier) + ", " + JSONObject.quote(respJSONString));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (sInstance == this) {
            sInstance = null;
        }
        if (uniWv != null) {
            WebViewCallback callback = Ngwebview.getInst().getWebViewCallback();
            if (callback != null) {
                callback.close(uniWv.getUrl(), closeSource, wvParams.getWebviewCtx(), "");
            }
            // UniWebView.onDestroy answers any pending file chooser or camera request before
            // WebView.destroy releases the view.
            uniWv.onDestroy();
            uniWv.destroy();
            uniWv = null;
        }
        super.onDestroy();
    }
}
