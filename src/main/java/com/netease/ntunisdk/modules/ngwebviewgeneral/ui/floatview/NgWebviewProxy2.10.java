package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import com.netease.glide.Glide;
import com.netease.glide.request.target.CustomTarget;
import com.netease.glide.request.transition.Transition;
import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebviewParams;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.OutJumpDialog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.UniWebView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.LauangeUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.SizeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NgWebviewProxy2 {

    private String callbackData;
    private Runnable loadOutJumpDialogRunnable;
    private RelativeLayout mContentView;
    private CustomTarget<Drawable> mCustomTarget;
    private int mScreenWidth;
    private int mScreenHeight;
    private String mImageURL;
    private String mIdentifier;
    private int mTargetSdkVersion = 0;
    private Activity mGameContext;

    private WebviewParams wvParams;

    private UniWebView uniWv;
    public boolean isShowNavigationBar = true;
    private boolean isLandscapeDefaultSize = true;
    private boolean isPortraitDefaultSize = true;
    private String outJumpDialogJsonStr;
    private JSONObject outJumpDialogReqShareData;
    private String outJumpDialogRedirectUrl;
    OutJumpDialog outJumpDialog;
    private Handler mainHandler;
    private int rotation;

    /**
     * Handles messages posted by the web page and dispatches close, clipboard, browser,
     * image-save, survey, navigation bar and notice dialog requests.
     */
    @JavascriptInterface
    public void postMsgToNative(String json) {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "postMsgToNative, json=" + json);
        try {
            JSONObject jsonObj = new JSONObject(json);
            String methodId = jsonObj.optString("methodId");
            JSONObject reqData = jsonObj.optJSONObject("reqData");
            String identifier = jsonObj.optString("identifier");
            JSONObject respData = new JSONObject();
            if ("closeWebView".equalsIgnoreCase(methodId)) {
                if (reqData != null) {
                    callbackData = reqData.toString();
                }
                closeWebview("js");
            } else if ("copyToPasteboard".equalsIgnoreCase(methodId)) {
                if (reqData == null) {
                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "copyToPasteboard reqData is null");
                    return;
                }
                String finalCopyText = reqData.optString("copyText");
                ClipboardManager manager = (ClipboardManager) mGameContext.getSystemService(Context.CLIPBOARD_SERVICE);
                manager.setPrimaryClip(ClipData.newPlainText("UniSDK NgWebviewProxy2", finalCopyText));
                respData.put("result", manager.hasPrimaryClip() ? "success" : "failed");
                onJsCallback(identifier, respData.toString());
            } else if ("openBrowser".equalsIgnoreCase(methodId)) {
                if (reqData == null) {
                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "openBrowser reqData is null");
                    return;
                }
                String finalWebUrl = reqData.optString("webURL");
                if (!finalWebUrl.startsWith("http://") && !finalWebUrl.startsWith("https://")) {
                    finalWebUrl = "http://" + finalWebUrl;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalWebUrl));
                mGameContext.startActivity(intent);
            } else if ("saveWebImage".equalsIgnoreCase(methodId)) {/* 保存图片 */
                if (reqData == null) {
                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "saveWebImage reqData is null");
                    return;
                }
                mImageURL = reqData.optString("imageURL");
                mIdentifier = identifier;
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M || mTargetSdkVersion < Build.VERSION_CODES.M) {
                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "no need to request storage Permission...");
                    saveWebImg(mIdentifier, mImageURL, true);
                } else {
                    LauangeUtil.getPermissionText(mGameContext, 329, wvParams); // get request permission words map
                    /**请求权限*/
                    JSONObject permission = new JSONObject();
                    try {
                        permission.put("methodId", "requestPermission");
                        if (android.os.Build.VERSION.SDK_INT >= 33 && mTargetSdkVersion >= 33) {
                            permission.put("permissionName", "android.permission.READ_MEDIA_IMAGES");
                        }else{
                            permission.put("permissionName", "android.permission.WRITE_EXTERNAL_STORAGE");
                        }
                        permission.put("firstText", LauangeUtil.msg);
                        permission.put("retryText", LauangeUtil.msg);
                        permission.put("positiveText", LauangeUtil.sure);
                        permission.put("negativeText", LauangeUtil.cancel);
                        permission.put("refuseTip", LauangeUtil.refuseTip);
                        permission.put("firstTwoBtn", "true");
                        permission.put("shouldRetry", "false"); // # 此处固定为false
                        permission.put("showDialog", LauangeUtil.enablePermissionTip);
                        permission.put("gotoSetting", "true");
                        permission.put("gotoSettingReason", LauangeUtil.settingTip);
                        permission.put("extra", "webSave");
                    } catch (JSONException e) {
                        NgWebviewLog.e("UniSDK NgWebviewProxy2", "requestPermission save image JSONException: " +e.getMessage());
                    }
                    // The request is sent even if building it failed part-way
                    ModulesManager.getInst().extendFunc("ngWebViewGeneral", "permission", permission.toString());
                }

            } else if ("surveyUserAction".equalsIgnoreCase(methodId)) {
                if (reqData == null) {
                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "surveyUserAction reqData is null");
                    return;
                }
                String action = reqData.optString("action");
                String data = reqData.optString("data");
                nativeCall(action, data);
            } else if ("surveyState".equalsIgnoreCase(methodId)) {
                if (reqData == null) {
                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "surveyUserAction reqData is null");
                    return;
                }
                String data = reqData.optString("state");
                String data2 = reqData.optString("data");
                nativeCall(data, data2);
            } else if ("ngwebview_notify_native".equalsIgnoreCase(methodId)) {
                handleExtendFunc(json);
            } else if ("debug_js_log".equalsIgnoreCase(methodId)) { // 打印 js 日志
                if (reqData == null) {
                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "surveyUserAction reqData is null");
                    return;
                }
                String jsLogStr = reqData.optString("reqData");
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "jsLogStr: " + jsLogStr);
            } else if ("execute_extend_func".equalsIgnoreCase(methodId)) {
                handleExtendFunc(json);
            } else if ("navigation_bar_func".equalsIgnoreCase(methodId)) {
                if (reqData == null) {
                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "navigation_bar_func reqData is null");
                    return;
                }
                /**
                 * 可以选择传的值：
                 * "goBack"回退
                 * "goForward"  前进
                 * "close"   关闭
                 * "show"   显示
                 * "hide"   隐藏
                 * "refresh"刷新
                 * "refreshBtnStatus"刷新按钮状态
                 */
                String action = reqData.optString("action");
                int actionValue = -1;
                switch (action) {
                    case "goBack":
                        actionValue = 0;
                        break;
                    case "goForward":
                        actionValue = 1;
                        break;
                    case "close":
                        actionValue = 2;
                        break;
                    case "show":
                        actionValue = 3;
                        break;
                    case "hide":
                        actionValue = 4;
                        break;
                    case "refresh":
                        actionValue = 5;
                        break;
                    case "refreshBtnStatus":
                        actionValue = 6;
                        break;
                }
                switch (actionValue) {
                    case 0:
                        mGameContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                jsCallbackOfGmbridge("", "gmbridge_back");
                                if (uniWv != null) {
                                    if (uniWv.canGoBack()) {
                                        uniWv.goBack();
                                        refreshNavigationBar();
                                    }
                                }
                            }
                        });
                        break;
                    case 1:
                        mGameContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                jsCallbackOfGmbridge("", "gmbridge_forward");
                                if (uniWv != null) {
                                    if (uniWv.canGoForward()) {
                                        uniWv.goForward();
                                        refreshNavigationBar();
                                    }
                                }
                            }
                        });
                        break;
                    case 2:
                        mGameContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                jsCallbackOfGmbridge("", "gmbridge_close");
                                closeWebview("js");
                            }
                        });
                        break;
                    case 3:
                        mGameContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isShowNavigationBar = true;
                                if (rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90) {
                                    showRightNavigationBar();
                                } else {
                                    showBottomNavigationBar();
                                }

                                mContentView.invalidate();
                            }
                        });
                        break;
                    case 4:
                        mGameContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isShowNavigationBar = false;
                                hideNavigationBar();
                                mContentView.invalidate();
                            }
                        });
                        break;
                    case 5:
                        mGameContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                jsCallbackOfGmbridge("", "gmbridge_refresh");
                                if (uniWv != null) {
                                    uniWv.reload();
                                }
                            }
                        });
                        break;
                    case 6:
                        //延迟一段时间再执行
                        Handler handler = new Handler(mGameContext.getMainLooper());
                        long delayMs = 100;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshNavigationBar();
                            }
                        }, delayMs);
                        break;
                }
            } else if ("gmbridge_show_notice".equalsIgnoreCase(methodId)) {

                outJumpDialogJsonStr = json;
                mGameContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "outJumpDialogJsonStr: " + outJumpDialogJsonStr);
                        JSONObject outJumpDialogJsonObj = null;
                        try {
                            outJumpDialogJsonObj = new JSONObject(outJumpDialogJsonStr);
                        } catch (JSONException je) {
                            NgWebviewLog.e("UniSDK NgWebviewProxy2", "gmbridge_show_notice JSONException: " + je.getMessage());
                        }
                        if (outJumpDialogJsonObj == null) {
                            return;
                        }
                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "outJumpDialogJsonStr Obj: " + outJumpDialogJsonObj);
                        JSONObject showNoticeReqData = outJumpDialogJsonObj.optJSONObject("reqData");
                        if (showNoticeReqData == null) {
                            NgWebviewLog.e("UniSDK NgWebviewProxy2", "gmbridge_show_notice showNoticeReqData is null");
                            return;
                        }
                        String imageUrl = showNoticeReqData.optString("image_url");
                        outJumpDialogRedirectUrl = showNoticeReqData.optString("redirect_url");
                        outJumpDialogReqShareData = showNoticeReqData.optJSONObject("req_share_data");

                        int delaySecond = showNoticeReqData.optInt("delay", -1);
                        double noticeSizeScale = showNoticeReqData.optDouble("size_scale");
                        double adaptiveScale = showNoticeReqData.optDouble("adaptive_scale");
                        int noticeWidthOfLandH = showNoticeReqData.optInt("width_h");
                        int noticeHeightOfLandH = showNoticeReqData.optInt("height_h");
                        int noticeWidthOfPortraitH = showNoticeReqData.optInt("width_v");
                        int noticeHeightOfPortraitH = showNoticeReqData.optInt("height_v");

                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "outJumpDialogRedirectUrl: " + outJumpDialogRedirectUrl);
                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "outJumpDialogReqShareData: " + outJumpDialogReqShareData);
                        if (outJumpDialog == null) {
                            outJumpDialog = new OutJumpDialog(mGameContext);
                        }

                        isLandscapeDefaultSize = true;
                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "outJumpDialog --- Landscape default size...");
                        outJumpDialog.dialogLandscapeWidth = (int) SizeUtil.getWidthPxOfWeiXinDialog(mScreenWidth, mScreenHeight, 768);
                        outJumpDialog.dialogLandscapeHeight = (int) SizeUtil.getHeightPxOfWeiXinDialog(mScreenWidth, mScreenHeight, 500);
                        isPortraitDefaultSize = true;
                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "outJumpDialog --- Portrait default size...");
                        outJumpDialog.dialogPortraitWidth = (int) SizeUtil.getWidthPxOfWeiXinDialog(mScreenWidth, mScreenHeight, 556);
                        outJumpDialog.dialogPortraitHeight = (int) SizeUtil.getHeightPxOfWeiXinDialog(mScreenWidth, mScreenHeight, 670);

                        if (!Double.isNaN(noticeSizeScale) && !Double.isNaN(adaptiveScale)) {
                            isLandscapeDefaultSize = false; // 设置自适应会修改横竖屏尺寸
                            isPortraitDefaultSize = false;
                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "outJumpDialog --- Landscape and Portrait adaptive scale size...");
                            if (mScreenHeight < mScreenWidth) {   // 横屏
                                outJumpDialog.dialogLandscapeWidth = (int) (mScreenHeight * noticeSizeScale * adaptiveScale); // width 是根据高度来自适应
                                outJumpDialog.dialogLandscapeHeight = (int) (mScreenHeight * noticeSizeScale);

                            } else { // 竖屏
                                outJumpDialog.dialogLandscapeWidth = (int) (mScreenHeight * noticeSizeScale * adaptiveScale);
                                outJumpDialog.dialogLandscapeHeight = (int) (mScreenHeight * noticeSizeScale);
                            }
                        }

                        if (noticeWidthOfLandH != 0 && noticeHeightOfLandH != 0) {
                            isLandscapeDefaultSize = false;
                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "outJumpDialog --- Landscape Specific size...");
                            outJumpDialog.dialogLandscapeWidth = noticeWidthOfLandH;
                            outJumpDialog.dialogLandscapeHeight = noticeHeightOfLandH;
                        }
                        if (noticeWidthOfPortraitH != 0 && noticeHeightOfPortraitH != 0) {
                            isPortraitDefaultSize = false;
                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "outJumpDialog --- Portrait Specific size...");
                            outJumpDialog.dialogPortraitWidth = noticeWidthOfPortraitH;
                            outJumpDialog.dialogPortraitHeight = noticeHeightOfPortraitH;
                        }

                        if (isLandscapeDefaultSize) {
                            int btnSize = Math.max(outJumpDialog.dialogLandscapeWidth, outJumpDialog.dialogLandscapeHeight) / 15;
                            int btnMargin = Math.max(outJumpDialog.dialogLandscapeWidth, outJumpDialog.dialogLandscapeHeight) / 30;
                            outJumpDialog.setDialogCloseButtonLocationAndSizeOfLandscape(btnSize, btnSize, btnMargin, btnMargin);
                        } else {
                            outJumpDialog.setDialogCloseButtonLocationAndSizeOfLandscape(
                                    (int) SizeUtil.getWidthPxOfWeiXinDialog(mScreenWidth, mScreenHeight, 48),
                                    (int) SizeUtil.getHeightPxOfWeiXinDialog(mScreenWidth, mScreenHeight, 48),
                                    (int) SizeUtil.getWidthPxOfWeiXinDialog(mScreenWidth, mScreenHeight, 24),
                                    (int) SizeUtil.getHeightPxOfWeiXinDialog(mScreenWidth, mScreenHeight, 20));
                        }

                        if (isPortraitDefaultSize) {
                            int btnSizePortrait = Math.max(outJumpDialog.dialogLandscapeWidth, outJumpDialog.dialogLandscapeHeight) / 15;
                            int btnMarginPortrait = Math.max(outJumpDialog.dialogLandscapeWidth, outJumpDialog.dialogLandscapeHeight) / 30;
                            outJumpDialog.setDialogCloseButtonLocationAndSizeOfPortrait(btnSizePortrait, btnSizePortrait, btnMarginPortrait, btnMarginPortrait);
                        } else {
                            outJumpDialog.setDialogCloseButtonLocationAndSizeOfPortrait(
                                    (int) SizeUtil.getWidthPxOfWeiXinDialog(mScreenWidth, mScreenHeight, 48),
                                    (int) SizeUtil.getHeightPxOfWeiXinDialog(mScreenWidth, mScreenHeight, 48),
                                    (int) SizeUtil.getWidthPxOfWeiXinDialog(mScreenWidth, mScreenHeight, 24),
                                    (int) SizeUtil.getHeightPxOfWeiXinDialog(mScreenWidth, mScreenHeight, 20));
                        }

                        // Screen status: 0 for landscape rotations, 1 for portrait rotations
                        if (rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90) {
                            outJumpDialog.CurrentScreenStatus = 0;
                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "dialogLandscapeWidth: " + outJumpDialog.dialogLandscapeWidth);
                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "dialogLandscapeHeight: " + outJumpDialog.dialogLandscapeHeight);
                        } else if (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_0) {
                            outJumpDialog.CurrentScreenStatus = 1;
                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "dialogPortraitWidth: " + outJumpDialog.dialogPortraitWidth);
                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "dialogPortraitHeight: " + outJumpDialog.dialogPortraitHeight);
                        }

                        mCustomTarget = new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(final Drawable resource, Transition<? super Drawable> transition) {
                                loadOutJumpDialogRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        outJumpDialog.outJumpDialogBackground = resource;
                                        outJumpDialog.showOfConfirmAndCancelDialog(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "tempReqShareData: " + outJumpDialogReqShareData);
                                                if (outJumpDialogReqShareData != null) {
                                                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "dialog json2: " + outJumpDialogJsonStr);
                                                    handleExtendFunc(outJumpDialogJsonStr);
                                                    outJumpDialog.dismiss();
                                                } else {
                                                    onLoadNewUrl(outJumpDialogRedirectUrl);
                                                    outJumpDialog.dismiss();
                                                }

                                            }
                                        }, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                outJumpDialog.dismiss();
                                            }
                                        });
                                    }
                                };
                                mainHandler.postDelayed(loadOutJumpDialogRunnable, delaySecond != -1 ? delaySecond * 1000L : 5 * 1000L);
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {

                            }
                        };
                        Glide.with((Activity) mGameContext).load(imageUrl).into(mCustomTarget);
                    }
                });
            }
        } catch (JSONException e) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "postMsgToNative JSONException error: " + e.getMessage());
        }
    }
}
