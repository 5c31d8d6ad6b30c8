/*
 * Singleton facade that opens a web page either as a floating view through NgWebviewProxy2 or as a
 * separate activity, then sends later commands to whichever one was opened. openWebView is the
 * entry point: it fills the shared WebViewConfig with the URL, the full-screen and survey flags
 * and a combined user agent, and it records isFloatView. closeWebview, executeJSText,
 * updateWebView and callbackToWeb read that flag to choose between the floating proxy, a JSON
 * message through IPCWebViewManager, or a direct call on the NgWebviewActivity instance. Host
 * lifecycle calls are forwarded to the floating proxy, and onActivityResult clears the flag that
 * blocks a second activity from opening.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.ntunisdk.modules.ngwebviewgeneral.aidl.IPCWebViewManager;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity.NgWebviewActivity;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity.NgWebviewActivityEx;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview.NgWebviewProxy2;
import com.netease.ntunisdk.util.cutout.CutoutUtil;

import org.json.JSONException;
import org.json.JSONObject;

// 外部门面类
public class Ngwebview {

    private static final String TAG = "UniSDK NgWebView";

    /**
     * Sent in the user agent as the ngwebview/ token.
     */
    private static final String SDK_VERSION = "5.3"; //版本号
    /**
     * volatile so that the double-checked locking in getInst hands other threads a fully built
     * instance.
     */
    private static volatile Ngwebview ngwebview = null;
    /**
     * Assigned only when an activity is opened in single-process mode, with a new manager each
     * time; it stays null until then.
     */
    private IPCWebViewManager mIPCManager;
    /**
     * Last Activity given to openWebView; handleSpecialModel casts it back to Activity.
     */
    private Context mContext;
    /**
     * Set when a non-float activity is launched and cleared only in onActivityResult; while it is
     * true, further non-float opens are refused.
     */
    private boolean isActivityHasOpen = false;
    /**
     * Passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int REQUEST_HAS_OPEN_CODE = 2099; //唯一请求码
    private static final int RESULT_HAS_OPEN_CODE = 1099; //强制结束需要返回唯一结果码
    /**
     * Decided by the latest openWebView call that got past the context check, even one then
     * refused for an empty URL; every command method reads it to pick its route.
     */
    private boolean isFloatView;
    private WebViewCallback mWebViewCallback;
    /**
     * Shared config that openWebView changes in place, so a caller's object gets the URL, flags
     * and user agent written into it.
     */
    private WebViewConfig mWebViewConfig;
    // The game's own extra agent text and the combined agent set on the config in its place.
    private String mGameUserAgent, mSdkUserAgent;

    // 检查当前实例是否存在，不存在则创建
    public static Ngwebview getInst() {
        // The outer check skips the lock once the instance exists; the inner one stops two threads
        // that both saw null from each creating one.
        if (ngwebview == null) {
            synchronized (Ngwebview.class) {
                if (ngwebview == null) {
                    ngwebview = new Ngwebview();
                }
            }
        }
        return ngwebview;
    }


    /**
     * 设置WebView配置
     * @param webViewConfig
     */
    public void setWebViewConfig(WebViewConfig webViewConfig) {
        // A null config is only logged and is still stored, replacing any earlier one.
        if (webViewConfig == null) {
            NgWebviewLog.e(TAG, "setWebViewConfig WebViewConfig is null ");
        }
        mWebViewConfig = webViewConfig;
    }

    /**
     * 获取WebView回调
     * @return WebViewCallback
     */
    public WebViewCallback getWebViewCallback() {
        // Returns null when no callback was set; that case is only logged.
        WebViewCallback webViewCallback = mWebViewCallback;
        if (webViewCallback == null) {
            NgWebviewLog.e(TAG, "getWebViewCallback webViewCallback is null ");
        }
        return webViewCallback;
    }

    /**
     * 设置WebView回调
     * @param webViewCallback
     */
    public void setWebViewCallback(WebViewCallback webViewCallback) {
        if (webViewCallback == null) {
            NgWebviewLog.e(TAG, "setWebViewCallback webViewCallback is null ");
        }
        mWebViewCallback = webViewCallback;
    }

    /**
     * 内容边距转dip
     * @param context
     * @param padding
     * @return
     */
    public static String paddingPx2dip(Context context, String padding) {
        float density = context.getResources().getDisplayMetrics().density;
        // Expects a bracketed list such as "[90,0,45,0]": the first and last characters are
        // dropped and the rest is split on commas; an empty list gives one empty value, which
        // Float.parseFloat rejects with NumberFormatException.
        String paddingNoBrackets = padding.substring(1, padding.length() - 1);
        String[] values = paddingNoBrackets.split(",");
        String res = "{";
        for (int i = 0; i < values.length; i++) {
            if (i == values.length - 1) {
                // Each pixel value is divided by density and rounded half up; with density 3, 90
                // gives (int)(30 + 0.5) = 30 and 45 gives (int)(15 + 0.5) = 15, so the example
                // becomes "{30,0,15,0}".
                res += (int) (Float.parseFloat(values[i]) / density + 0.5f)  + "}";
            }  else {
                res += (int) (Float.parseFloat(values[i]) / density + 0.5f)  + ",";
            }
        }
        NgWebviewLog.d("UniSDK NgWebView", "paddingPx2dip res: " + res);
        return res;
    }

    /**
     * 处理特殊机型（宽高比变化，需要调整内容边距）
     * 支持刘海（挖孔）屏机型
     */
    private boolean handleSpecialModel() {
        NgWebviewLog.d("UniSDK NgWebView", "Build.MODEL: " + Build.MODEL);
        // One listed model counts as special whatever its screen; any other model is special only
        // when the stored Activity reports a display cutout.
        if ("MRR-W29".equals(Build.MODEL)) {
            return true;
        }
        return CutoutUtil.hasCutout((Activity) mContext);
    }

    /**
     * 获取网络类型
     * @return
     */
    public static String getNetworkType() {
        // Calls the ngWebViewGeneral module's deviceInfo function with methodId ntGetNetworktype;
        // the returned string goes unchanged into the NetType/ token of the user agent.
        JSONObject extra = new JSONObject();
        try {
            extra.put("methodId", "ntGetNetworktype");
        } catch (JSONException e) {
            NgWebviewLog.e("UniSDK NgWebView", "getNetworkType JSONException: " + e.getMessage());
        }
        return ModulesManager.getInst().extendFunc("ngWebViewGeneral", "deviceInfo", extra.toString());
    }

    /**
     * 开启WebView
     * @param context
     * @param url
     * @param webViewConfig
     */
    public void openWebView(Context context, String url, WebViewConfig webViewConfig) {
        // A null config keeps whatever was set before by setWebViewConfig or an earlier open.
        if (webViewConfig != null) {
            mWebViewConfig = webViewConfig;
        }
        // Both startActivityForResult and the cutout check need an Activity, so any other context
        // is refused before any state changes.
        if (context == null || !(context instanceof Activity)) {
            NgWebviewLog.e(TAG, "openWebView context no instanceof Activity or is null");
            return;
        }
        mContext = context;
        // Built on each call, but only the floating branch at the end uses it.
        NgWebviewProxy2 ngWebviewProxy = new NgWebviewProxy2(mContext, mWebViewCallback);
        if (TextUtils.isEmpty(mWebViewConfig.getFloating())) { // 不传递floating，默认为浮窗
            mWebViewConfig.setIsFloatView("1");
        }
        // Floating mode holds when isFloatView is "1" or the view is draggable, so isFloatView "0"
        // with draggable true still opens a floating view.
        isFloatView = "1".equals(mWebViewConfig.getIsFloatView()) || mWebViewConfig.isDraggable();
        // Checked before the open flag is set, so a refused empty URL leaves no activity marked open.
        if (TextUtils.isEmpty(url)) {
            NgWebviewLog.e(TAG, "URLString is empty");
            return;
        }
        if (!isFloatView) { // 判断非浮窗，没开启activity就继续打开activity，如果为浮窗就直接打开浮窗
            if (isActivityHasOpen) {
                NgWebviewLog.i(TAG, "activity ngwebview is already open, please close it first and then open it");
                return;
            } else {
                isActivityHasOpen = true;
            }
        }
        mWebViewConfig.setUrl(url);
        // A fixed size is used only when both sides are positive; width 800 with height 0 still
        // opens full screen.
        if (mWebViewConfig.getWidth() > 0 && mWebViewConfig.getHeight() > 0) {
            mWebViewConfig.setFullScreen(false);
        } else {
            mWebViewConfig.setFullScreen(true);
        }
        mWebViewConfig.setSupportBackKey(true); //表明SDK层支持了onBackPressed
        //针对调查类url进行处理
        if (url.contains("survey.163.com") || url.contains("survey.netease.com") || url.contains("survey.easebar.com")
                || url.contains("research.163.com") || url.contains("research.easebar.com")
                || url.contains("survey-game.163.com") || url.contains("research-game.163.com") || url.contains("research-game.easebar.com")) {
            // Only ever set to true; a URL that does not match leaves an earlier value on this
            // config unchanged.
            mWebViewConfig.setSurvey(true);
        }
        String additionalUserAgent = mWebViewConfig.getAdditionalUserAgent();
        if (additionalUserAgent != null && additionalUserAgent.equals(mSdkUserAgent)) { // the same config opened again
            additionalUserAgent = mGameUserAgent;
        }
        // Built from a leading space, then fixed tokens for the SDK, network type, OS API level,
        // this SDK version and package name, then a space and the game's text; a null game text is
        // appended as the word "null".
        String ngWebviewUserAgent = " Unisdk/2.1" +
                " NetType/" + getNetworkType() +
                " os/android" + Build.VERSION.SDK_INT +
                " ngwebview/" + SDK_VERSION +
                " package_name/" + mContext.getPackageName() + " " + additionalUserAgent;
        //仅浮窗做H5的适配
        if (!TextUtils.isEmpty(mWebViewConfig.getH5Padding()) && "1".equals(mWebViewConfig.getIsFloatView())) {
            if (handleSpecialModel()) { // 特殊处理某些宽高会变的机型
                ngWebviewUserAgent += " uni_padding/" + paddingPx2dip(mContext, mWebViewConfig.getH5Padding());
            }
        }
        // The stored value is replaced by the combined string; the game's own text is kept so that
        // opening again with the same config object does not repeat the SDK prefix.
        mWebViewConfig.setAdditionalUserAgent(ngWebviewUserAgent);
        mGameUserAgent = additionalUserAgent;
        mSdkUserAgent = ngWebviewUserAgent;
        NgWebviewLog.d(TAG, "ngWebviewUserAgent: " + ngWebviewUserAgent);
        if (isFloatView) {
            ngWebviewProxy.openWebView(mWebViewConfig);
        } else {
            Intent localIntent;
            // Single-process mode launches NgWebviewActivityEx and binds a fresh
            // IPCWebViewManager; default mode launches NgWebviewActivity and leaves any earlier
            // manager in place.
            if (mWebViewConfig.isSingleProcess()) {
                NgWebviewLog.d(TAG, "isSingleProcess mode");
                localIntent = new Intent(context, NgWebviewActivityEx.class);
                mIPCManager = new IPCWebViewManager();
                mIPCManager.bindService(context);
            } else {
                NgWebviewLog.d(TAG, "default mode");
                localIntent = new Intent(context, NgWebviewActivity.class);
            }
            // The config travels as the WebviewParams extra, so it must be a type an Intent can
            // carry.
            localIntent.putExtra("WebviewParams", mWebViewConfig);
            ((Activity) context).startActivityForResult(localIntent, REQUEST_HAS_OPEN_CODE);
        }
    }

    /**
     * 关闭WebView
     * @param context
     */
    public void closeWebview(Context context) {
        // Routes by the mode of the last open: the floating proxy, an NGWebViewClose JSON message
        // over IPC, or the current NgWebviewActivity, with "ntExtendFunc" passed on as the close
        // source.
        if (isFloatView) {
            NgWebviewLog.d(TAG, "NGWebViewClose sameProcess,but it is floatView");
            NgWebviewProxy2 ngWebviewProxy2 = NgWebviewProxy2.getInstance();
            if (ngWebviewProxy2 == null) {
                NgWebviewLog.e(TAG, "ngWebviewProxy2 is null");
                return;
            }
            if (ngWebviewProxy2.isDisplayedScreen()) {
                NgWebviewLog.e(TAG, "floatView no displayed on screen");
                return;
            }
            ngWebviewProxy2.closeWebview("ntExtendFunc");
        } else {
            // The IPC route needs a manager and a current config that is not single-process;
            // otherwise the call goes to NgWebviewActivity.getInstance(), which may be null.
            if (mIPCManager != null && !mWebViewConfig.isSingleProcess()) {
                NgWebviewLog.d(TAG, "NGWebViewClose otherProcess,but it is activity");
                JSONObject params = new JSONObject();
                try {
                    params.put("methodId", "NGWebViewClose");
                    mIPCManager.send(params.toString());
                } catch (JSONException e) {
                    // A JSONException here is rethrown unchecked instead of being logged.
                    throw new RuntimeException(e);
                }
            } else {
                NgWebviewLog.d(TAG, "NGWebViewClose sameProcess,but it is activity");
                NgWebviewActivity activity = NgWebviewActivity.getInstance();
                if (activity == null) {
                    NgWebviewLog.d(TAG, "NgWebviewActivity is null");
                    return;
                }
                activity.closeWebview("ntExtendFunc");
            }
        }
    }

    /**
     * WebView控制：隐藏或显示WebView
     * @param context
     * @param status
     */
    public void controlWebView(Context context, String status) {
        // Only "hidden" and "show" do anything; any other status does nothing, and non-float views
        // only log.
        NgWebviewProxy2 ngWebviewProxy2 = NgWebviewProxy2.getInstance();
        if (isFloatView) {
            NgWebviewLog.d(TAG, "floatView NGWebViewControl");
            if (ngWebviewProxy2 == null) {
                NgWebviewLog.d(TAG, "ngWebviewProxy2 is null");
                return;
            }
            if ("hidden".equals(status)) {
                ngWebviewProxy2.hideFloatView();
            } else if ("show".equals(status)) {
                ngWebviewProxy2.showFloatView();
            }
        } else {
            NgWebviewLog.d(TAG, "only float view support hidden or show");
        }
    }

    /**
     * 执行JS文本
     * @param msg
     */
    public void executeJSText(String msg) {
        // Uses the same three routes as closeWebview; over IPC the script goes in the JSText field
        // of an NGWebViewExecuteJSText message.
        if (isFloatView) {
            NgWebviewProxy2 ngWebviewProxy2 = NgWebviewProxy2.getInstance();
            if (ngWebviewProxy2 == null) {
                NgWebviewLog.e(TAG, "ngWebviewProxy2 is null");
                return;
            }
            if (ngWebviewProxy2.isDisplayedScreen()) {
                NgWebviewLog.e(TAG, "floatView no displayed on screen");
                return;
            }
            ngWebviewProxy2.onExecuteJsText(msg);
        } else {
            if (mIPCManager != null && !mWebViewConfig.isSingleProcess()) {
                JSONObject params = new JSONObject();
                try {
                    params.put("methodId", "NGWebViewExecuteJSText");
                    params.put("JSText", msg);
                    mIPCManager.send(params.toString());
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            } else {
                NgWebviewActivity activity = NgWebviewActivity.getInstance();
                if (activity == null) {
                    NgWebviewLog.d(TAG, "NgWebviewActivity is null");
                    return;
                }
                activity.onExecuteJsText(msg);
            }
        }
    }

    /**
     * 更新WebView的大小和位置
     * @param context
     * @param location
     * @param size
     */
    public void updateWebView(Context context, String location, String size) {
        // Location and size are passed on as unparsed strings; over IPC they become the location
        // and size fields.
        if (isFloatView) {
            NgWebviewProxy2 ngWebviewProxy2 = NgWebviewProxy2.getInstance();
            if (ngWebviewProxy2 == null) {
                NgWebviewLog.e(TAG, "ngWebviewProxy2 is null");
                return;
            }
            if (ngWebviewProxy2.isDisplayedScreen()) {
                NgWebviewLog.e(TAG, "floatView no displayed on screen");
                return;
            }
            ngWebviewProxy2.updateSizeAndLocation(location, size);
        } else {
            if (mIPCManager != null && !mWebViewConfig.isSingleProcess()) {
                JSONObject params = new JSONObject();
                try {
                    params.put("methodId", "NGWebViewUpdateSizeAndLocation");
                    params.put("location", location);
                    params.put("size", size);
                    mIPCManager.send(params.toString());
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            } else {
                NgWebviewActivity activity = NgWebviewActivity.getInstance();
                if (activity == null) {
                    NgWebviewLog.d(TAG, "NgWebviewActivity is null");
                    return;
                }
                activity.updateSizeAndLocation(location, size);
            }
        }
    }

    /**
     * 回调WebView（H5）
     * @param cbId
     * @param extra
     */
    public void callbackToWeb(String cbId, String extra) {
        // Both values are required, and extra must be JSON object text: it is parsed and then
        // given methodId and callback_id, so {"a":1} with id "7" also gains methodId
        // "NGWebViewCallbackToWeb" and callback_id "7", replacing any keys of those names.
        if (TextUtils.isEmpty(cbId) || TextUtils.isEmpty(extra)) {
            NgWebviewLog.e(TAG, "callbackToWeb cbId or extra is null");
            return;
        }
        try {
            JSONObject params = new JSONObject(extra);
            params.put("methodId", "NGWebViewCallbackToWeb");
            params.put("callback_id", cbId);
            if (isFloatView) {
                NgWebviewProxy2 ngWebviewProxy2 = NgWebviewProxy2.getInstance();
                if (ngWebviewProxy2 == null) {
                    NgWebviewLog.e(TAG, "ngWebviewProxy2 is null");
                    return;
                }
                if (ngWebviewProxy2.isDisplayedScreen()) {
                    NgWebviewLog.e(TAG, "floatView no displayed on screen");
                    return;
                }
                // The floating and in-process routes also get the id as its own argument; over IPC
                // only the JSON carries it.
                ngWebviewProxy2.onJsCallback(cbId, params.toString());
            } else {
                if (mIPCManager != null && !mWebViewConfig.isSingleProcess()) {
                    mIPCManager.send(params.toString());
                } else {
                    NgWebviewActivity activity = NgWebviewActivity.getInstance();
                    if (activity == null) {
                        NgWebviewLog.d(TAG, "NgWebviewActivity is null");
                        return;
                    }
                    activity.onJsCallback(cbId, params.toString());
                }
            }
        } catch (JSONException e) {
            // Text that is not a JSON object fails in the parse above and surfaces here as a
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /**
     * 配置改变
     * @param newConfig
     */
    public void onConfigurationChanged(Configuration newConfig) {
        NgWebviewLog.d(TAG, "onConfigurationChanged...");
        // Lifecycle calls reach only the floating proxy, and only when one exists; nothing is
        // forwarded to activity-mode views.
        if (NgWebviewProxy2.getInstance() != null) {
            NgWebviewProxy2.getInstance().onConfigurationChanged(newConfig);
        }
    }

    /**
     * activity onResume
     */
    public void onResume() {
        NgWebviewLog.d(TAG, "onResume...");
        if (NgWebviewProxy2.getInstance() != null) {
            NgWebviewProxy2.getInstance().onResume();
        }
    }

    /**
     * activity onStop
     */
    public void onStop() {
        NgWebviewLog.d(TAG, "onStop...");
        if (NgWebviewProxy2.getInstance() != null) {
            NgWebviewProxy2.getInstance().onStop();
        }
    }

    /**
     * activity onActivityResult
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        NgWebviewLog.d(TAG, "onActivityResult...");
        NgWebviewLog.d(TAG, "requestCode: " + requestCode);
        NgWebviewLog.d(TAG, "resultCode: " + resultCode);
        if (data != null) {
            NgWebviewLog.d(TAG, "data: " + data);
        }
        // The proxy sees every result first, whatever the codes.
        if (NgWebviewProxy2.getInstance() != null) {
            NgWebviewProxy2.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        // Only this class's request and result pair changes the open flag; other results, or a
        // null data Intent, leave it as it was.
        if (requestCode == REQUEST_HAS_OPEN_CODE && resultCode == RESULT_HAS_OPEN_CODE) {
            if (data != null) {
                // A successful close (or no "closeWebviewSuccess" extra) marks the activity as no
                // longer open.
                isActivityHasOpen = !data.getBooleanExtra("closeWebviewSuccess", true);
            }
            NgWebviewLog.d(TAG, "isActivityHasOpen: " + isActivityHasOpen);
        }
    }

    /**
     * onBackPressed
     */
    public void onBackPressed() {
        NgWebviewLog.d(TAG, "onBackPressed...");
        if (NgWebviewProxy2.getInstance() != null) {
            NgWebviewProxy2.getInstance().onBackPressed();
        }
    }
}
