package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview;

import android.app.Activity;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;
import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebviewParams;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebviewUpdateState;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.OutJumpDialog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.SaveImageConfirmDialog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.UniWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class NgWebviewProxy2 {
    private static final String TAG = "UniSDK NgWebviewProxy2";

    private static NgWebviewProxy2 mProxy;
    private Activity mGameContext;
    private RelativeLayout qstLoadingView;
    private SensorManager mSensorManager;
    private UniWebView uniWv;
    private boolean isReadyToRestore = false;
    private WebviewParams wvParams;
    private WebviewUpdateState mWebviewUpdateState = WebviewUpdateState.NO_UPDATE;
    private boolean isDraggableFullScreen = false;
    private boolean isSetFirstLandscapeDragSize = true;
    private String webviewBackgroundColor;
    private String webviewBackgroundAlpha;
    OutJumpDialog outJumpDialog;
    SaveImageConfirmDialog saveImageConfirmDialog;

    public void onBackPressed() {
        NgWebviewLog.d(TAG, "onBackPressed...");
        if (null == uniWv) {
            NgWebviewLog.d(TAG, "onBackPressed() uniWv is null...");
        }
        if (null == wvParams) {
            NgWebviewLog.d(TAG, "onBackPressed() wvParams is null...");
        }
        // Back is ignored entirely for surveys, secure verification, or when back-key support is
        // off; the page closes only when there is no history left.
        if (null != uniWv && null != wvParams  && !wvParams.isSurvey() && wvParams.isSupportBackKey() && !wvParams.isSecureVerify()) {
            NgWebviewLog.d(TAG, "uniWv.canGoBack(): " + uniWv.canGoBack());
            NgWebviewLog.d(TAG, "wvParams.isSurvey(): " + wvParams.isSurvey());
            NgWebviewLog.d(TAG, "wvParams.isSupportBackKey(): " + wvParams.isSupportBackKey());
            if (uniWv.canGoBack()) {
                // Re-checks canGoBack because the outer test is the same; only navigates history
                // when no PDF view is in use or the PDF overlay is hidden, so Back first dismisses
                // a visible PDF instead of leaving the page.
                if (null != uniWv && uniWv.canGoBack() && (!wvParams.isHasPdfView() || uniWv.mPdfViewRoot.getVisibility() != View.VISIBLE)) {
                    uniWv.goBack();
                }
                // Whenever a PDF view exists, Back also restores the web view and hides the PDF
                // root, even after a history step.
                if (wvParams.isHasPdfView()) {
                    if (null != uniWv) {
                        uniWv.showWebview();
                        uniWv.mPdfViewRoot.setVisibility(View.GONE);
                    }
                }
            }else {
                closeWebview("onBackPressed");
            }
        }
    }

    public void onDestroy() {
        NgWebviewLog.d(TAG, "onDestroy...");
        if (Build.VERSION.SDK_INT >= 14) {
            // wvParams is read without a null check here, so onDestroy must run before wvParams is
            // cleared.
            if (null != mSensorManager && !wvParams.isTurnOffSensor()) {
                mSensorManager.unregisterListener(mSensorEventListener);
                mSensorManager = null;
            }
        }
        if (null != uniWv) {
            // Loads an empty page and clears history before detaching and destroying, so the view
            // stops its content before teardown.
            uniWv.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            uniWv.clearHistory();
            ((ViewGroup) uniWv.getParent()).removeView(uniWv);
            uniWv.onDestroy();
            uniWv.destroy();
            uniWv = null;
        }
        mWebviewUpdateState = WebviewUpdateState.NO_UPDATE;
        if (null != outJumpDialog) {
            outJumpDialog.destroy();
            outJumpDialog = null;
        }

        if (null != saveImageConfirmDialog) {
            saveImageConfirmDialog.destroy();
            saveImageConfirmDialog = null;
        }
        ModulesManager.getInst().onDestroy();
        webviewBackgroundColor = null;
        webviewBackgroundAlpha = null;
        isSetFirstLandscapeDragSize = true;
        isDraggableFullScreen = false;
        isReadyToRestore = false;
        // Clearing the static instance and params lets the next open start with fresh state; the
        // flags above return to their field defaults.
        mProxy = null;
        wvParams = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        NgWebviewLog.d(TAG, "onActivityResult...");
        if (null != uniWv) {
            uniWv.onActivityResult(requestCode, resultCode, data);
        }
    }

    @JavascriptInterface
    public void nativeCall(final String eventName, String data) {
        NgWebviewLog.d(TAG, "$NGRemoteService.callback.call2, action:" + eventName + ", data:" + data);
        // "close" still falls through and is forwarded below, so listeners also see the close
        // action.
        if (eventName.equals("close")) {
            closeWebview("js");
        }
        if (eventName.equals("loaded") && qstLoadingView != null) {
            // JavaScript bridge calls arrive off the UI thread, so view changes are posted to it.
            mGameContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    qstLoadingView.setVisibility(View.GONE);
                }
            });
        }

        // Every bridge event, including close and loaded, is wrapped as OnWebViewNativeCall with
        // the raw action and data strings.
        JSONObject jo_json = new JSONObject();
        try {
            jo_json.put("methodId", "OnWebViewNativeCall");
            jo_json.put("action", eventName);
            jo_json.put("data", data);
            handleExtendFunc(jo_json.toString());

        } catch (JSONException e) {
            NgWebviewLog.e(TAG, "OnWebViewNativeCall JSONException: " + e.getMessage());
        }

    }
}
