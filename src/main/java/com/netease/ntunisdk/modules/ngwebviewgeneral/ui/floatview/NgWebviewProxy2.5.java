package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.WebViewProxy;
import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebviewParams;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.SaveImageConfirmDialog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.UniWebView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.BitmapUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.LauangeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class NgWebviewProxy2 {

    private String imagePath = "";
    SaveImageConfirmDialog saveImageConfirmDialog;
    private ModulesManager modulesManager;
    private int mTargetSdkVersion = 0;

    //判断是否有接入unisdk,如果有接入，则把js的unisdk方法回调给CP
    private boolean isHasUnisdk = true;

    private SdkBase sdkBase;

    private RelativeLayout mContentView;
    private FrameLayout mUniWvContainer;
    private FrameLayout mUniWvRootView;

    private UniWebView uniWv;
    private WebviewParams wvParams;
    private Activity mGameContext;

    private WebViewCallback mWebViewCallback;
    private String webviewBackgroundColor;

    private void initWebview() {
        FrameLayout.LayoutParams rlpWv;
        rlpWv = new FrameLayout.LayoutParams(-1, 1500);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!mGameContext.getPackageName().equals(Application.getProcessName())) {
                NgWebviewLog.d("GifLoadingDialog", Application.getProcessName());
                UniWebView.setDataDirectorySuffix(Application.getProcessName());
            }
        }
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "mGameContext is activity :  " + (mGameContext == null ?
                null : true));//负责启动这个webview的context

        uniWv = new UniWebView(mGameContext, mUniWvRootView, wvParams);
        uniWv.setInitialScale(10);
        mUniWvContainer.addView(uniWv, 0, rlpWv);

        //浮窗模式下拦截返回键
        uniWv.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                NgWebviewLog.d("uniWv OnKeyListener", "uniWv keyCode: " + keyCode);
                NgWebviewLog.d("uniWv OnKeyListener", "uniWv event: " + event);
                if ("1".equals(wvParams.getIsFloatView()) && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    NgWebviewProxy2.getInstance().onBackPressed();
                    return true;
                } else {
                    return false;
                }
            }
        });
        //焦点状态改变时，调用此方法
        uniWv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                NgWebviewLog.d("uniWv OnFocusChangeListener", "View: " + v + " hasFocus: " + hasFocus);
            }
        });

        //长按弹保存图片对话框
        uniWv.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                final WebView.HitTestResult htr = uniWv.getHitTestResult();
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "uniWv long Click, HitTestResult: " + htr);
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "uniWv isfocus " + uniWv.isFocusable());
                if (htr.getType() != WebView.HitTestResult.IMAGE_TYPE &&
                        htr.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    return false;
                }

                //弹窗，是否保存图片
                if (saveImageConfirmDialog == null && mGameContext != null) {
                    saveImageConfirmDialog = new SaveImageConfirmDialog(mGameContext);
                }
                if (saveImageConfirmDialog != null) {
                    saveImageConfirmDialog.showOfConfirmAndCancelDialog(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //保存图片
                            imagePath = htr.getExtra();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mTargetSdkVersion >= Build.VERSION_CODES.M) {
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "Long press to save the picture and apply for permission");
                                LauangeUtil.getPermissionText(mGameContext, 329, wvParams);

                                JSONObject je = new JSONObject();
                                try {
                                    je.put("methodId", "requestPermission");
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && mTargetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
                                        je.put("permissionName", Manifest.permission.READ_MEDIA_IMAGES);//存储
                                    } else {
                                        je.put("permissionName", Manifest.permission.WRITE_EXTERNAL_STORAGE);//存储
                                    }
                                    je.put("firstText", LauangeUtil.msg);
                                    je.put("retryText", LauangeUtil.msg);
                                    je.put("positiveText", LauangeUtil.sure);
                                    je.put("negativeText", LauangeUtil.cancel);
                                    je.put("refuseTip", LauangeUtil.refuseTip);//需要手动设置的提示
                                    je.put("firstTwoBtn", "true");//前两次都显示取消按钮
                                    je.put("shouldRetry", "false");//是否要提示重试
                                    je.put("showDialog", LauangeUtil.enablePermissionTip);//提示当前权限未开启
                                    je.put("gotoSetting", "true");//显示到权限设置页面的按钮
                                    je.put("gotoSettingReason", LauangeUtil.settingTip);
                                    je.put("extra", "longClick");
                                } catch (JSONException e) {
                                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "request save Image Permission JSONException: " + e.getMessage());
                                }
                                ModulesManager.getInst().extendFunc("ngWebViewGeneral", "permission", je.toString());
                            } else {
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "Lower versions of Android do not require permissions");
                                new Thread(new Runnable() {
                                    public void run() {
                                        save2Album(BitmapUtil.returnNetworkImageBitMap(imagePath));
                                    }
                                }).start();
                            }
                            saveImageConfirmDialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveImageConfirmDialog.dismiss();
                        }
                    });
                }
                return true;

            }
        });

        /**
         * 如果点击webview后，native需要收到反馈
         */
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "wvParams.isCallBackWhenClickWebview(): " + wvParams.isCallBackWhenClickWebview());
        uniWv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                NgWebviewLog.d("uniWv onTouch", "v: " + v);
                NgWebviewLog.d("uniWv onTouch", "event: " + event);

                NgWebviewLog.d("uniWv onTouchEvent", "uniWv event: " + event);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        changeFocus(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        if (wvParams.isCallBackWhenClickWebview()) {
                            JSONObject je = new JSONObject();
                            try {
                                je.put("methodId", "ngwebviewClickTips");
                            } catch (JSONException e) {
                                NgWebviewLog.e("UniSDK NgWebviewProxy2", "ngwebviewClickTips JSONException: " + e.getMessage());
                            }
                            if (mWebViewCallback != null) {
                                mWebViewCallback.clickTips();
                            }
                            handleExtendFunc(je.toString());
                        }
                        break;
                }
                return false;
            }
        });

        //WebView背景透明，并且带自定义颜色
        if (!TextUtils.isEmpty(webviewBackgroundColor)) {
            try {
                uniWv.setBackgroundColor(Color.TRANSPARENT);
                try {
                    mUniWvRootView.setBackgroundColor(Color.parseColor(webviewBackgroundColor));
                    mContentView.setBackgroundColor(Color.parseColor(webviewBackgroundColor));
                    mUniWvContainer.setBackgroundColor(Color.parseColor(webviewBackgroundColor));
                } catch (RuntimeException e) {
                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "webviewBackgroundColor Format error: " + e.getMessage());
                }
            } catch (RuntimeException e) {
                NgWebviewLog.e("UniSDK NgWebviewProxy2", "webviewBackgroundColor Format error: " + e.getMessage());
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uniWv.setForceDarkAllowed(false);
        }

        String yyGameID = wvParams.getYYGameID();//游戏ID
        String appVersionName = wvParams.getAppVersionName();//版本号
        String scriptVersion = wvParams.getScriptVersion();//脚本版本
        if (TextUtils.isEmpty(scriptVersion)) {
            scriptVersion = appVersionName;
        }
        String channelID = wvParams.getChannelID();//渠道号
        uniWv.setUserAgent(yyGameID, appVersionName, scriptVersion, channelID, wvParams.getAdditionalUserAgent());

        //默认缓存策略
        uniWv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        //不要跟随系统设置字体大小
        uniWv.getSettings().setTextZoom(100);
        //安全策略
        uniWv.getSettings().setAllowFileAccess(false); //禁用文件权限
        uniWv.getSettings().setAllowFileAccessFromFileURLs(false); //文件中禁用 JavaScript 访问其他文件权限
        uniWv.getSettings().setAllowUniversalAccessFromFileURLs(false); //文件中禁用 JavaScript 来访问其他源，包括其他文件和 http:、https: URLs

        uniWv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        uniWv.getSettings().setJavaScriptEnabled(true);
        uniWv.getSettings().setSavePassword(false);
        uniWv.getSettings().setDomStorageEnabled(true);
        uniWv.getSettings().setDatabaseEnabled(true);

        //js与jsb桥接的接口名统一约定为AndroidJSBridge
        uniWv.addJavascriptInterface(this, "AndroidJSBridge");
        uniWv.addJavascriptInterface(new CallbackInterface(), "$CallbackInterface");

        uniWv.setUniWebViewCallback(new UniWebView.UniWebViewCallback() {
            @Override
            public void callback(String json, String jsFuncName) {
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "UniWebview callback, json=" + json + ", jsMethod=" + jsFuncName);
                String intercept_schemes = wvParams.getIntercept_schemes();
                try {
                    JSONObject je = new JSONObject();
                    je.put("methodId", "NGWebViewOpenURL");

                    JSONObject jsonObject = new JSONObject(json);
                    String func = jsonObject.optString("func");

                    if (func.contains("GameMusic")) {
                        String params = jsonObject.optString("params");
                        je.put("func", func);
                        je.put("params", params);
                        je.put("callback", jsFuncName);
                        handleExtendFunc(json);
                    } else if (func.contains("interceptUrl") && !TextUtils.isEmpty(intercept_schemes)) {
                        String[] split = intercept_schemes.split(",");
                        boolean isIntercept = false;
                        String params = jsonObject.optString("params");
                        for (String sche : split) {
                            if (params.startsWith(sche)) {
                                isIntercept = true;
                                break;
                            }
                        }
                        if (isIntercept) {
                            if (params.startsWith("idvurl://")) {
                                je.put("gameHandleURL", params);
                                handleExtendFunc(je.toString());
                            } else if (params.startsWith("unisdk-jsbridge://")) {
                                int methodStart = params.indexOf("://msg/") + 7;
                                int methodEnd = params.indexOf("?data=");
                                String method_id = params.substring(methodStart, methodEnd);
                                int msgStart = params.indexOf("?data=") + 6;
                                int msgEnd = params.indexOf("&random=");
                                String msg = params.substring(msgStart, msgEnd);
                                nativeCall(method_id, msg);
                            }
                        }
                    }
                } catch (JSONException e) {
                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "UniWebViewCallback JSONException: " + e.getMessage());
                }
            }
        });


        //小于SDK 17版本的清除远程漏洞
        //android系统4.2版本之前使用addJavascriptInterface接口可能存在远程漏洞，通过反射可以执行任意代码
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            uniWv.removeJavascriptInterface("searchBoxJavaBridge_");
            uniWv.removeJavascriptInterface("accessibility");
            uniWv.removeJavascriptInterface("accessibilityTraversal");
        }
        //webview chrome调试
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (0 != (mGameContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                UniWebView.setWebContentsDebuggingEnabled(true);
            }
        }
        uniWv.loadUrl(wvParams.getUrl());
    }

    private void save2Album(Bitmap bmp) {
        File dirPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ngwebview_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream fos = new FileOutputStream(dirPath);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            onSaveSuccess(dirPath);
        } catch (IOException e) {
            showIsSaveImageSuccessTip(false);
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "save2Album IOException: " + e.getMessage());
        }
    }

    private void onSaveSuccess(File dirPath) {
        mGameContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dirPath)));
        showIsSaveImageSuccessTip(true);
    }

    /**
     * 保存图片后弹出提示
     * 在子线程中调用
     */
    private void showIsSaveImageSuccessTip(final boolean isSuccess) {
        mGameContext.runOnUiThread(new Runnable() {
            public void run() {
                String tip;
                if (isSuccess) {
                    tip = LauangeUtil.saveImageSuccessTip;
                } else {
                    tip = LauangeUtil.saveImageFailTip;
                }
                if (!TextUtils.isEmpty(tip)) {
                    Toast.makeText(mGameContext, tip, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 处理native 与 js交互
     * 目前定义了以下类型 action：
     * <p>
     * 1、ngwebview_notify_native
     * native： 不区分渠道，全部由unisdk处理，其中参数source会识别渠道
     * js：{"methodId":"ngwebview_notify_native","reqData":{"msg":"dissolveWebView","methodId":"dissolveWebView"}}
     * 	  {"methodId":"ngwebview_notify_native","reqData":{"msg":"dissolveWebView","methodId":"pgameGuildCurrentID"},"source":"nubia"}
     * <p>
     * 2、execute_extend_func
     * native：识别渠道，由对应渠道的unisdk处理
     * js：{"methodId":"execute_extend_func","reqData":{"methodId":{"msg":"dissolveWebView","methodId":"dissolveWebView"},"channel":"nubia"}}
     * <p>
     * 3、gmbridge_show_notice
     * native：识别渠道，由对应渠道的unisdk处理
     * js：{"methodId":"gmbridge_show_notice","identifier":"bridge_call_146633_121","reqData":{"methodId":"req_share_data","req_share_data":{"img_content":"base64data","msdkPlatform":"wx"}},"source":"uc_bili","hasMSDK":true}
     * <p>
     * 4、ngwebviewCallbackToChannel
     * native： 不区分渠道，全部由unisdk ntExtendFunc处理，其中参数source会识别渠道
     * js：{"methodId":"ngwebviewCallbackToChannel","reqData":{"methodId":"getUserInfo","callback":{"a":1,"b":"b","c":["c"]}}}
     * <p>
     * 5、OnWebViewNativeCall
     * native： 不区分渠道，全部由unisdk处理，其中参数source会识别渠道
     * js：{"methodId":"OnWebViewNativeCall","action":"test","data":{"a":"a1","b":"b1","c":{"a2":"a2"}}
     * <p>
     * 其他 methodId：无 source 且有 unisdk 时交给 extendFuncCall，否则回调给对应模块
     */
    private void handleExtendFunc(final String json) {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "handleExtendFunc...");
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "json: " + json);
        try {
            Class.forName("com.netease.ntunisdk.base.SdkBase");
        } catch (ClassNotFoundException e) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "Didn't find unisdkClass , check the name again !");
            isHasUnisdk = false;
        }
        try {
            modulesManager = ModulesManager.getInst();//模块化SDK
            if (isHasUnisdk) {
                sdkBase = (SdkBase) SdkMgr.getInst();
            }
            if (modulesManager == null && sdkBase == null) {
                return;
            }
            JSONObject jsonObject = new JSONObject(json);
            String methodId = jsonObject.optString("methodId");
            String source = jsonObject.optString("source");

            int methodIdInt = -1;
            switch (methodId) {
                case "ngwebview_notify_native"://SDK全部处理
                    methodIdInt = 0;
                    break;
                case "execute_extend_func"://按渠道处理
                    methodIdInt = 1;
                    break;
                case "gmbridge_show_notice"://按渠道处理，
                    methodIdInt = 2;
                    break;
                case "ngwebviewCallbackToChannel"://SDK全部处理
                    methodIdInt = 3;
                    break;
                case "OnWebViewNativeCall"://SDK全部处理
                    methodIdInt = 4;
                    break;
                default:
                    break;
            }
            switch (methodIdInt) {
                case 0:
                    JSONObject reqData0 = jsonObject.optJSONObject("reqData");
                    String methodIdR0 = null;
                    if (reqData0 != null) {
                        methodIdR0 = reqData0.optString("methodId");
                    }
                    jsonObject.put("callback_id", jsonObject.optString("identifier"));

                    if (!TextUtils.isEmpty(methodIdR0)) {
                        if (TextUtils.isEmpty(source)) {
                            if (sdkBase != null) {//SDK处理
                                sdkBase.ntExtendFunc(jsonObject.toString());
                            } else {//走渠道处理
                                modulesManager.extendFunc(source, "ngWebViewGeneral", jsonObject.toString());
                            }
                        } else {//走渠道处理
                            modulesManager.extendFunc(source, "ngWebViewGeneral", jsonObject.toString());
                        }
                    } else {//回调
                        if (TextUtils.isEmpty(source)) {
                            if (sdkBase != null) {
                                sdkBase.extendFuncCall(jsonObject.toString());
                            } else {
                                modulesManager.callback(source, "ngWebViewGeneral", jsonObject.toString());
                            }
                        } else {
                            modulesManager.callback(source, "ngWebViewGeneral", jsonObject.toString());
                        }
                    }
                    //JS回调接口
                    if (mWebViewCallback != null && reqData0 != null) {
                        mWebViewCallback.notifyNative(jsonObject.optString("identifier"), reqData0.toString());
                    }
                    break;
                case 1:
                    JSONObject reqData1 = jsonObject.optJSONObject("reqData");
                    if (reqData1 == null) {
                        NgWebviewLog.e("UniSDK NgWebviewProxy2", "execute_extend_func reqData is null");
                        return;
                    }
                    String methodIdR1 = reqData1.optString("methodId");
                    String channel1 = reqData1.optString("channel");
                    reqData1.put("callback_id", jsonObject.optString("identifier"));
                    if (!TextUtils.isEmpty(methodIdR1)) {
                        if (TextUtils.isEmpty(source)) {
                            if (sdkBase != null) {//SDK处理
                                if ("ngshare".equals(channel1)) {
                                    sdkBase.ntExtendFunc(reqData1.toString(), new Object[]{mGameContext});
                                } else {
                                    sdkBase.ntExtendFunc(reqData1.toString());
                                }
                            } else {//走渠道处理
                                modulesManager.extendFunc(source, "ngWebViewGeneral", reqData1.toString());
                            }
                        } else {//走渠道处理
                            modulesManager.extendFunc(source, "ngWebViewGeneral", reqData1.toString());
                        }
                    }
                    break;
                case 2:
                    JSONObject reqData2 = jsonObject.optJSONObject("reqData");
                    if (reqData2 == null) {
                        NgWebviewLog.e("UniSDK NgWebviewProxy2", "gmbridge_show_notice reqData is null");
                        return;
                    }
                    JSONObject reqShareData = reqData2.optJSONObject("req_share_data");
                    if (reqShareData == null) {
                        NgWebviewLog.e("UniSDK NgWebviewProxy2", "gmbridge_show_notice req_share_data is null");
                        return;
                    }
                    reqShareData.put("callback_id", jsonObject.optString("identifier"));

                    if (TextUtils.isEmpty(source)) {
                        if (sdkBase != null) {//SDK处理
                            sdkBase.ntExtendFunc(reqShareData.toString());
                        }
                    }
                    break;
                case 3:
                    if (isHasUnisdk) {//SDK处理
                        sdkBase.ntExtendFunc(json);
                    }
                    break;
                case 4:
                    String action = jsonObject.optString("action");//CP定义数据
                    String data = jsonObject.optString("data");//CP定义数据
                    if (isHasUnisdk) {//SDK处理
                        WebViewProxy.getInstance().getCallbackInterface().nativeCall(action, data);
                    }
                    break;
                default:
                    if (TextUtils.isEmpty(source) && sdkBase != null) {
                        sdkBase.extendFuncCall(json);
                        return;
                    }
                    modulesManager.callback(source, "ngWebViewGeneral", json);
                    break;
            }
        } catch (JSONException e) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "handleExtendFunc JSONException: " + e.getMessage());
        }
    }

}
