/*
 * Extends WebView with link interception, a user agent built from the game's fields, and the
 * camera and file flows. A file chooser or WebRTC request is held in mFilePathCallback or
 * mPermissionRequest while requestCameraPermission asks the permission module through
 * ModulesManager. The extra passed along is "" for images, "webOldModeFaceVerifyCamera" for video
 * and "webTrtcFaceVerifyCamera" for WebRTC. The owner then calls the matching success or fail
 * method, which answers the page and clears the held object. Picked files arrive only if the
 * hosting activity forwards its results to onActivityResult.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebviewParams;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview.NgWebviewProxy2;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.LanguageUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.UriUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The module's WebView. Links with a scheme other than http(s) go to the owner through
 * UniWebViewCallback (func "interceptUrl"). File choosers and WebRTC camera requests ask the
 * permission module for the camera first; the owner answers through capture / tencentOldModeFaceVerify /
 * handleOnCameraPermissionRequest or their Fail forms.
 */
public class UniWebView extends WebView {

    private static final String TAG = "UniSDK UniWebView";
    /**
     * capture and tencentOldModeFaceVerify both start with this code, so either result answers the
     * same pending chooser.
     */
    private static final int REQUEST_CODE_FILE_CHOOSER = 3099;

    /** True while a file chooser the page opened waits for its answer. */
    public static boolean mPickImgByHtml = false;
    /** Where a PDF is shown over the page (isHasPdfView), else null. */
    public View mPdfViewRoot;

    private final Activity mActivity;
    private final WebviewParams mParams;
    private UniWebViewCallback mUniWebViewCallback;
    private ValueCallback<Uri[]> mFilePathCallback;
    private PermissionRequest mPermissionRequest;

    /**
     * json is an object with func and params; for interceptUrl, jsFuncName is "".
     */
    public interface UniWebViewCallback {
        void callback(String json, String jsFuncName);
    }

    public UniWebView(Activity activity, FrameLayout root, WebviewParams params) {
        super(activity);
        mActivity = activity;
        mParams = params;
        // The layer is built hidden and full-size; a null params or root means no layer, and
        // mPdfViewRoot stays null.
        if (params != null && params.isHasPdfView() && root != null) {
            mPdfViewRoot = new FrameLayout(activity);
            mPdfViewRoot.setVisibility(View.GONE);
            root.addView(mPdfViewRoot, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (UriUtil.isHttpOrHttps(url)) {
                    return false;
                }
                if (mUniWebViewCallback != null) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("func", "interceptUrl");
                        json.put("params", url);
                    } catch (JSONException e) {
                        NgWebviewLog.e(TAG, "interceptUrl JSONException: " + e.getMessage());
                    }
                    mUniWebViewCallback.callback(json.toString(), "");
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The float window's refresh icon turns until the page has loaded.
                NgWebviewProxy2 proxy = NgWebviewProxy2.getInstance();
                if (proxy != null) {
                    proxy.cancelRotateAnimation();
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // A chooser still pending from an earlier call is answered with null before the
                // new callback replaces it, so no callback is dropped unanswered.
                uploadResultMessage(null, false);
                mFilePathCallback = filePathCallback;
                mPickImgByHtml = true;
                boolean video = false;
                for (String type : fileChooserParams.getAcceptTypes()) {
                    video |= type != null && type.startsWith("video");
                }
                requestCameraPermission(video ? "webOldModeFaceVerifyCamera" : "");
                // Returning true tells the WebView that this code will answer filePathCallback.
                return true;
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Held until the owner calls handleOnCameraPermissionRequest or its Fail form;
                // only the latest request is kept.
                mPermissionRequest = request;
                requestCameraPermission("webTrtcFaceVerifyCamera");
            }
        });
    }

    public void setUniWebViewCallback(UniWebViewCallback callback) {
        mUniWebViewCallback = callback;
    }

    /** The system user agent followed by the game's fields and the SDK's own part. */
    public void setUserAgent(String yyGameID, String appVersionName, String scriptVersion, String channelID, String additionalUserAgent) {
        // Starts from the current user agent string, so each call appends the fields again. A null
        // or empty field is skipped.
        StringBuilder ua = new StringBuilder(getSettings().getUserAgentString());
        if (!TextUtils.isEmpty(yyGameID)) {
            ua.append(" GameID/").append(yyGameID);
        }
        if (!TextUtils.isEmpty(appVersionName)) {
            ua.append(" AppVersion/").append(appVersionName);
        }
        if (!TextUtils.isEmpty(scriptVersion)) {
            ua.append(" ScriptVersion/").append(scriptVersion);
        }
        if (!TextUtils.isEmpty(channelID)) {
            ua.append(" Channel/").append(channelID);
        }
        if (!TextUtils.isEmpty(additionalUserAgent)) {
            ua.append(additionalUserAgent);
        }
        getSettings().setUserAgentString(ua.toString());
    }

    /** Calls the page's function func with args, a comma-separated list of JS values. */
    public void evaluateJavascript(String func, String args) {
        // The cast selects WebView's evaluateJavascript(String, ValueCallback) rather than this
        // (String, String) overload, which a bare null would make ambiguous. args are not quoted
        // here; e.g. func "window.cb" with args "\"a\", 1" runs window.cb("a", 1).
        evaluateJavascript(func + "(" + args + ")", (ValueCallback<String>) null);
    }

    private void requestCameraPermission(String extra) {
        // The texts below are read from LanguageUtil's static fields after this call.
        LanguageUtil.getPermissionText(mActivity, 0, mParams);
        JSONObject je = new JSONObject();
        try {
            je.put("methodId", "requestPermission");
            je.put("permissionName", Manifest.permission.CAMERA);
            je.put("firstText", LanguageUtil.msg);
            je.put("retryText", LanguageUtil.msg);
            je.put("positiveText", LanguageUtil.sure);
            je.put("negativeText", LanguageUtil.cancel);
            je.put("refuseTip", LanguageUtil.refuseTip);
            je.put("firstTwoBtn", "true");
            je.put("shouldRetry", "false");
            je.put("showDialog", LanguageUtil.enablePermissionTip);
            je.put("gotoSetting", "true");
            je.put("gotoSettingReason", LanguageUtil.settingTip);
            je.put("extra", extra);
        } catch (JSONException e) {
            NgWebviewLog.e(TAG, "request camera Permission JSONException: " + e.getMessage());
        }
        // The answer comes later, when the owner calls a success or fail method; nothing here
        // waits for it.
        ModulesManager.getInst().extendFunc("ngWebViewGeneral", "permission", je.toString());
    }

    /** Camera allowed for the page's file chooser: pick an image or take a photo. */
    public void capture() {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        Intent chooser = Intent.createChooser(pick, null);
        // The chooser lists content pickers plus a camera capture entry. uploadResultMessage reads
        // only data.getData(), so only a result that carries a Uri reaches the page.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        mActivity.startActivityForResult(chooser, REQUEST_CODE_FILE_CHOOSER);
    }

    /** Camera allowed for the old face check: record a video for the file chooser. */
    public void tencentOldModeFaceVerify() {
        Intent video = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        video.putExtra("android.intent.extras.CAMERA_FACING", 1);
        mActivity.startActivityForResult(video, REQUEST_CODE_FILE_CHOOSER);
    }

    public void tencentOldModeFaceVerifyFail() {
        uploadResultMessage(null, false);
    }

    /** Camera allowed for the page's WebRTC face check. */
    public void handleOnCameraPermissionRequest() {
        if (mPermissionRequest != null) {
            // Grants every resource the page asked for, then drops the request so that a second
            // call does nothing.
            mPermissionRequest.grant(mPermissionRequest.getResources());
            mPermissionRequest = null;
        }
    }

    public void handleOnCameraPermissionRequestFail() {
        if (mPermissionRequest != null) {
            mPermissionRequest.deny();
            mPermissionRequest = null;
        }
    }

    /** Answers the page's file chooser: the picked file when isSuccess, else nothing. */
    public void uploadResultMessage(Intent data, boolean isSuccess) {
        if (mFilePathCallback == null) {
            return;
        }
        Uri uri = isSuccess && data != null ? data.getData() : null;
        mFilePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
        mFilePathCallback = null;
        mPickImgByHtml = false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code are ignored.
        if (requestCode == REQUEST_CODE_FILE_CHOOSER) {
            uploadResultMessage(data, resultCode == Activity.RESULT_OK);
        }
    }

    /** Shows the page again, e.g. over a PDF view. */
    public void showWebview() {
        // Changes only this view's visibility; mPdfViewRoot is left as it is.
        setVisibility(View.VISIBLE);
    }

    public void onStop() {
        onPause();
    }

    public void onDestroy() {
        // Dropping the owner callback afterwards stops link reports once destroyed; the view
        // itself is freed by WebView.destroy, which NgWebviewActivity calls next.
        uploadResultMessage(null, false);
        handleOnCameraPermissionRequestFail();
        mUniWebViewCallback = null;
    }
}
