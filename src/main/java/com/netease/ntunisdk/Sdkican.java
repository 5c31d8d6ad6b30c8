/*
 * Connects the ican channel's SuperSDKManager to the SdkBase plugin contract. init creates and
 * configures the manager, login stores the session and login type as props, and later calls read
 * those props back. A guest login changes behavior in other methods: it schedules a binding prompt
 * one second later, makes getAuthType return 2, and makes checkOrder and openManager show the
 * binding screen instead of paying or opening the member center. Purchases, logout, sharing and
 * the JSON-driven extendFunc call the manager and report through the SdkBase callbacks loginDone,
 * checkOrderDone, logoutDone, shareFinished and extendFuncCall. Most steps also write a JSON
 * record with func and step fields through saveClientLog.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.listener.PurchaseCallback;
import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.IabModel;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.model.callback.Info;
import com.google.gson.Gson;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * myCtx is cast to Activity in logout, checkOrder and the binding success path, so those calls
 * need the constructor's context to be an Activity.
 */
public class Sdkican extends SdkBase {
    /**
     * Stays null until init assigns it, so every other method that touches the manager needs init
     * to have run first.
     */
    private SuperSDKManager superSDKManager;
    /***
     * 渠道名
     */
    private static final String CHANNEL_NAME = "ican";
    /***
     * 渠道SDK版本号
     */
    private static final String SDK_VERSION = "1.1.25";
    private static final String TAG = "UniSDK ican";

    /***
     * 游客绑定延时
     */
    private Handler icanHandler = new Handler();
    /**
     * Only login posts this, and only for guest accounts, 1000 ms after loginDone; it runs the
     * same showGuestBinding that guestBind, checkOrder and openManager call.
     */
    private Runnable guestBindingRunnable = new Runnable() {
        public void run() {
            showGuestBinding();
        }
    };
    /**
     * Holds the login type from the last successful login, which is also copied into the
     * LOGIN_TYPE prop; getAuthType, checkOrder and openManager read the prop, not this field.
     */
    private String callbackType;

    public Sdkican(Context ctx) {
        super(ctx);
    }

    @Override
    public String getChannel() {
        return CHANNEL_NAME;
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    /***
     * 统一SDK插件版本号
     */
    @Override
    protected String getUniSDKVersion() {
        return "1.1.25(1)";
    }

    @Override
    public void init(OnFinishInitListener listener) {
        UniSdkUtils.d(TAG, "begin init ... ");
        // 设置渠道特性：支持账户管理、支持登出
        setFeature("FEATURE_HAS_MANAGER", true);
        setFeature("FEATURE_HAS_LOGOUT", true);

        // 初始化
        superSDKManager = SuperSDKManager.instance(myCtx);
        String gameId = getPropStr("APPID");
        UniSdkUtils.d(TAG, "gameId = " + gameId);
        String gameKey = getPropStr("APP_KEY");
        UniSdkUtils.d(TAG, "gameKey = " + (TextUtils.isEmpty(gameKey) ? "<empty>" : "***"));
        // SCR_ORIENTATION defaults to 2 when unset. A value of 2 passes 0 as the first initialize
        // argument and a value of 1 passes 1, so the prop value and the manager's argument are
        // different numbers for the same setting.
        int scrOrientation = getPropInt("SCR_ORIENTATION", 2);
        if (scrOrientation == 1) {
            superSDKManager.initialize(1, gameId, gameKey, 0);
        } else if (scrOrientation == 2) {
            superSDKManager.initialize(0, gameId, gameKey, 0);
        }
        JSONObject extraJson = new JSONObject();
        try {
            extraJson.putOpt("func", "init");
            extraJson.putOpt("step", "onInitDone");
            extraJson.putOpt("unisdk_code", 0);
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, "extraJson:" + e.getMessage());
        }
        saveClientLog(null, extraJson.toString());

        // finishInit(0) runs as soon as initialize returns, without waiting for any callback from
        // the manager.
        listener.finishInit(0);
    }

    @Override
    public void login() {
        UniSdkUtils.d(TAG, "begin login ... ");
        UniSdkUtils.d(TAG, "userAgent = " + System.getProperty("http.agent"));
        // The result arrives later in one of the two callbacks; the login_start record below is
        // saved when startLogin returns, not when the result arrives.
        superSDKManager.startLogin(myCtx, new SuperSDKCallback() {

            @Override
            public void onSuccess(Info info) {
                // Callback types seen here include "Guest", which triggers the delayed binding
                // prompt below.
                callbackType = info.getCallbackType();
                UniSdkUtils.d(TAG, "callbackType = " + callbackType);
                setPropStr("LOGIN_TYPE", callbackType);

                String session = info.getSession();
                UniSdkUtils.d(TAG, "session = " + session);
                // UIN is always "0", so getLoginUid returns "0" for every logged-in player and
                // gameLoginSuccess sends "0" as the account; the session string is what
                // getLoginSession hands to the game.
                setPropStr("UIN", "0");
                setPropStr("SESSION", session);
                JSONObject extraJson = new JSONObject();
                try {
                    extraJson.putOpt("func", "SuperSDKCallback.onSuccess");
                    extraJson.putOpt("step", "loginDone");
                    extraJson.putOpt("unisdk_code", "0");
                    extraJson.putOpt("raw_msg", info.toString());
                } catch (JSONException e) {
                    UniSdkUtils.e(TAG, "extraJson:" + e.getMessage());
                }
                saveClientLog(null, extraJson.toString());
                // The login stat and loginDone(0) come before the guest check, so the game gets
                // its login result first and the binding prompt follows about one second later.
                setLoginStat(1);
                loginDone(0);
                // 登入成功後，如果是游客帐號，延时显示游客绑定弹窗
                if ("Guest".equals(callbackType)) {
                    // This match is case-sensitive, as in checkOrder and openManager, while
                    // getAuthType ignores case; a type of "guest" would therefore get auth type 2
                    // but no binding prompt.
                    icanHandler.postDelayed(guestBindingRunnable, 1000L);
                }

            }

            @Override
            public void onFail(ErrorInfo errorInfo) {
                UniSdkUtils.e(TAG, "ErrorInfo," + errorInfo.getErrorCode() + "," + errorInfo.getErrorMessage());
                if (!TextUtils.isEmpty(errorInfo.getErrorMessage())) {
                    Toast.makeText(myCtx, errorInfo.getErrorMessage(), Toast.LENGTH_LONG).show();
                }
                JSONObject extraJson = new JSONObject();
                try {
                    extraJson.putOpt("func", "SuperSDKCallback.onFail");
                    extraJson.putOpt("step", "loginDone");
                    extraJson.putOpt("unisdk_code", "10");
                    extraJson.putOpt("raw_code", errorInfo.getErrorCode());
                    extraJson.putOpt("raw_msg", errorInfo.getErrorMessage());
                } catch (JSONException e) {
                    UniSdkUtils.e(TAG, "extraJson:" + e.getMessage());
                }
                saveClientLog(null, extraJson.toString());
                // The manager's error code only goes to the log record; the game always receives
                // code 10 for a failed login.
                loginDone(10);
            }
        });
        JSONObject extraJson = new JSONObject();
        try {
            extraJson.putOpt("func", "superSDKManager.startLogin");
            extraJson.putOpt("step", "login_start");
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, "extraJson:" + e.getMessage());
        }
        saveClientLog(null, extraJson.toString());
    }

    /***
     * 游客绑定界面
     */
    public void guestBind() {
        UniSdkUtils.d(TAG, "begin guestBind ... ");
        showGuestBinding();
    }

    /***
     * 显示游客绑定界面
     */
    private void showGuestBinding() {
        UniSdkUtils.d(TAG, "showGuestBinding ... ");
        superSDKManager.showGuestBinding(myCtx, new SuperSDKCallback() {
            @Override
            public void onSuccess(Info info) {
                // This local variable shadows the field, so a binding result leaves both the field
                // and the LOGIN_TYPE prop unchanged.
                String callbackType = info.getCallbackType();
                UniSdkUtils.d(TAG, "callbackType = " + callbackType);
                JSONObject extraJson = new JSONObject();
                try {
                    extraJson.putOpt("func", "SuperSDKCallback.onSuccess");
                    extraJson.putOpt("step", "bind_done");
                    extraJson.putOpt("raw_msg", info.toString());
                } catch (JSONException e) {
                    UniSdkUtils.e(TAG, "extraJson:" + e.getMessage());
                }
                saveClientLog(null, extraJson.toString());
                // Only the "GuestBinding" callback type ends the session: the manager logs out,
                // common props are reset and the game receives logoutDone(0), so it must log in
                // again. Any other success type is only logged.
                if ("GuestBinding".equals(callbackType)) {
                    // 登出 清Session
                    superSDKManager.logout((Activity) myCtx);
                    resetCommonProp();
                    logoutDone(0);
                }
            }

            @Override
            public void onFail(ErrorInfo errorInfo) {
                UniSdkUtils.e(TAG, "ErrorInfo," + errorInfo.getErrorCode() + "," + errorInfo.getErrorMessage());
                JSONObject extraJson = new JSONObject();
                try {
                    extraJson.putOpt("func", "SuperSDKCallback.onFail");
                    extraJson.putOpt("step", "bind_done");
                    extraJson.putOpt("raw_code", errorInfo.getErrorCode());
                    extraJson.putOpt("raw_msg", errorInfo.getErrorMessage());
                } catch (JSONException e) {
                    UniSdkUtils.e(TAG, "extraJson:" + e.getMessage());
                }
                saveClientLog(null, extraJson.toString());
                // On failure the player stays logged in as a guest; only a toast and a log record
                // result.
                if (!TextUtils.isEmpty(errorInfo.getErrorMessage())) {
                    Toast.makeText(myCtx, errorInfo.getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
        JSONObject extraJson = new JSONObject();
        try {
            extraJson.putOpt("func", "SuperSDKManager.showGuestBinding");
            extraJson.putOpt("step", "bind_start");
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, "extraJson:" + e.getMessage());
        }
        saveClientLog(null, extraJson.toString());
    }

    @Override
    public int getAuthType() {
        String loginType = getPropStr("LOGIN_TYPE");
        // 游客登录时返回游客认证类型
        if ("Guest".equalsIgnoreCase(loginType)) {
            return 2;
        }
        return super.getAuthType();
    }

    /***
     * 返回会话ID用于游戏认证
     */
    @Override
    public String getLoginSession() {
        // Returns the "not_login" marker rather than an empty string, unlike getLoginUid, which
        // returns "" when not logged in.
        if (hasLogin()) {
            return getPropStr("SESSION");
        } else {
            return "not_login";
        }
    }

    /***
     * 返回渠道的玩家帐号ID
     */
    @Override
    public String getLoginUid() {
        if (!hasLogin()) {
            return "";
        }
        return getPropStr("UIN");
    }

    @Override
    public void checkOrder(final OrderInfo order) {
        UniSdkUtils.d(TAG, "begin checkOrder ... ");
        String loginType = getPropStr("LOGIN_TYPE");
        // A guest cannot pay. The binding screen opens and the method returns without calling
        // checkOrderDone, so this call produces no order result.
        if ("Guest".equals(loginType)) {
            showGuestBinding();
            return;
        }
        // 获取产品ID
        String productId = (String) order.getSdkPids().get(getChannel());
        if (TextUtils.isEmpty(productId)) {
            productId = order.getProductId();
        }
        // 充值所需参数
        String serverId = getPropStr("USERINFO_HOSTID");
        String publicKey = getPropStr("APP_SECRET");
        // The game's order id is passed to the manager as the purchase's extra field.
        String extra = order.getOrderId();
        // STANDALONE defaults to "0" when the prop is unset.
        String standAlone = getPropStr("STANDALONE", "0");

        UniSdkUtils.d(TAG, "productId = " + productId);
        UniSdkUtils.d(TAG, "serverId = " + serverId);
        UniSdkUtils.d(TAG, "publicKey = " + (TextUtils.isEmpty(publicKey) ? "<empty>" : "***"));
        UniSdkUtils.d(TAG, "extra = " + extra);
        UniSdkUtils.d(TAG, "standAlone = " + standAlone);
        IabModel iabModel = new IabModel();
        iabModel.setProductId(productId);
        iabModel.setStandAlone(standAlone);
        iabModel.setExtra(extra);
        // The result comes back in one of the callbacks below; the Check_start record further down
        // is saved as soon as startPurchase returns.
        superSDKManager.startPurchase((Activity) myCtx, iabModel, new PurchaseCallback() {

            @Override
            public void onSuccess() {
                UniSdkUtils.d(TAG, "Purchase,onSuccess");
                JSONObject extraJson = new JSONObject();
                try {
                    extraJson.putOpt("func", "PurchaseCallback.onSuccess");
                    extraJson.putOpt("step", "checkOrderDone");
                    // The status logged here is the order's status before this callback sets it to
                    // 2.
                    extraJson.putOpt("unisdk_code", "" + order.getOrderStatus());
                } catch (JSONException e) {
                    UniSdkUtils.e(TAG, "extraJson:" + e.getMessage());
                }
                saveClientLog(order, extraJson.toString());
                // The status becomes 2 on success and 3 on failure, and checkOrderDone receives
                // the same order object in both cases.
                order.setOrderStatus(2);
                checkOrderDone(order);
            }

            @Override
            public void onFail(ErrorInfo errorInfo) {
                UniSdkUtils.e(TAG, "Purchase,ErrorInfo," + errorInfo.getErrorCode() + "," + errorInfo.getErrorMessage());
                JSONObject extraJson = new JSONObject();
                try {
                    extraJson.putOpt("func", "PurchaseCallback.onFail");
                    extraJson.putOpt("step", "checkOrderDone");
                    extraJson.putOpt("unisdk_code", "" + order.getOrderStatus());
                    extraJson.putOpt("raw_code", errorInfo.getErrorCode());
                    extraJson.putOpt("raw_msg", errorInfo.getErrorMessage());
                } catch (JSONException e) {
                    UniSdkUtils.e(TAG, "extraJson:" + e.getMessage());
                }
                saveClientLog(order, extraJson.toString());
                if (!TextUtils.isEmpty(errorInfo.getErrorMessage())) {
                    Toast.makeText(myCtx, errorInfo.getErrorMessage(), Toast.LENGTH_LONG).show();
                }
                // A toast with the channel's message, if it has one, is shown before the order is
                // closed as failed.
                order.setOrderStatus(3);
                checkOrderDone(order);
            }
        });
        JSONObject extraJson = new JSONObject();
        try {
            extraJson.putOpt("step", "Check_start");
            extraJson.putOpt("func", "SuperSDKManager.startPurchase");
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, "extraJson:" + e.getMessage());
        }
        saveClientLog(order, extraJson.toString());
    }

    @Override
    public void logout() {
        UniSdkUtils.d(TAG, "begin logout ... ");
        // From this class's side, logout does not wait for a result: the log record, the prop
        // reset and logoutDone(0) all follow as soon as the manager call returns.
        superSDKManager.logout((Activity) myCtx);
        JSONObject extraJson = new JSONObject();
        try {
            extraJson.putOpt("step", "logout_start");
            extraJson.putOpt("func", "SuperSDKManager.logout");
            extraJson.putOpt("raw_code", 0);
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, "extraJson:" + e.getMessage());
        }
        saveClientLog(null, extraJson.toString());
        resetCommonProp();
        logoutDone(0);
    }

    /***
     * 打开渠道管理平台
     */
    @Override
    public void openManager() {
        UniSdkUtils.d(TAG, "begin openManager ... ");
        String loginType = getPropStr("LOGIN_TYPE");
        // Uses the same case-sensitive guest check as checkOrder, so a guest sees the binding
        // screen instead of the member center.
        if ("Guest".equals(loginType)) {
            showGuestBinding();
            return;
        }
        // 打开会员中心
        superSDKManager.showMemberCenter(myCtx, new SuperSDKCallback() {

            @Override
            public void onSuccess(Info info) {
                UniSdkUtils.d(TAG, "showMemberCenter,onSuccess");

                // A "Logout" result from the member center resets props and sends logoutDone(0) as
                // logout() does, but it makes no superSDKManager.logout call of its own.
                if (info.getCallbackType().equals("Logout")) {
                    resetCommonProp();
                    logoutDone(0);
                } else if (info.getCallbackType().equals("MobileVerified")) {
                    // 通知游戏手机已验证
                    JSONObject json = new JSONObject();
                    try {
                        json.put("methodId", "showMemberCenter");
                        json.put("MOBILE_VERIFIED", true);
                    } catch (JSONException e) {
                        UniSdkUtils.e(TAG, "showMemberCenter SuperSDKCallback onSuccess json parse error: " + e.getMessage());
                    }
                    extendFuncCall(json.toString());
                }
            }

            @Override
            public void onFail(ErrorInfo errorInfo) {
                UniSdkUtils.e(TAG, "showMemberCenter,ErrorInfo," + errorInfo.getErrorCode() + ","
                        + errorInfo.getErrorMessage());
                if (!TextUtils.isEmpty(errorInfo.getErrorMessage())) {
                    Toast.makeText(myCtx, errorInfo.getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            }

        });

        JSONObject extraJson = new JSONObject();
        try {
            extraJson.putOpt("step", "open_manager_start");
            extraJson.putOpt("func", "SuperSDKManager.showMemberCenter");
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, "open_manager_start json parse error: " + e.getMessage());
        }
        saveClientLog(null, extraJson.toString());
    }

    /***
     * 扩展功能接口，结果通过extendFuncCall回调给游戏
     */
    private JSONObject obj;

    /**
     * A request is JSON with a required methodId and an optional channel. For the methods that
     * answer, the game gets the request object back through extendFuncCall with respCode and
     * respMsg added: 0 on success, and -1 on failure together with errorCode and errorMessage.
     * logEvent, sendSidToServer, setSdkLanguage, setAlertEnable and setCCBModeEnable never reply.
     */
    @Override
    public void extendFunc(String param) {
        UniSdkUtils.d(TAG, "ntExtendFunc : " + param);
        String channel = "";
        try {
            // Each request keeps its own object, so a later request cannot change an earlier answer.
            final JSONObject obj = this.obj = new JSONObject(param);
            // getString throws when methodId is missing, and control then goes to the catch block.
            String methodId = obj.getString("methodId");
            UniSdkUtils.d(TAG, "extendFunc:" + methodId);
            // 指定了其他渠道时忽略
            channel = obj.optString("channel");
            // Example: channel "ICAN" passes because case is ignored, an empty or absent channel
            // passes, and "other" returns without any reply.
            if (!TextUtils.isEmpty(channel) && !getChannel().equalsIgnoreCase(channel)) {
                return;
            }
            if ("logEvent".equals(methodId)) {
                String eventName = obj.optString("eventName");
                Bundle parameters = new Bundle();
                // Example: {"methodId":"logEvent","eventName":"lv","level":5} sends event "lv"
                // with the bundle {level:"5"}. Every other key, including channel when present, is
                // copied as a string.
                Iterator<String> iterator = obj.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if ("eventName".equals(key)) {
                        continue;
                    }
                    if ("methodId".equals(key)) {
                        continue;
                    }
                    parameters.putString(key, obj.optString(key));
                }
                superSDKManager.logEvent(myCtx, eventName, parameters);
            }

            else if ("getProductList".equals(methodId)) {
                superSDKManager.getProductList(new SuperSDKCallback() {

                    @Override
                    public void onSuccess(Info info) {
                        UniSdkUtils.d(TAG, "getProductList onSuccess");
                        try {
                            obj.put("respCode", 0);
                            obj.put("respMsg", "success");
                            // The manager's data is serialized with Gson and parsed again, so it
                            // must serialize to a JSON array. Otherwise the JSONException is
                            // logged and the reply still goes out with respCode 0 and no data
                            // field.
                            obj.put("data", new JSONArray(new Gson().toJson(info.getData())));
                        } catch (JSONException e) {
                            UniSdkUtils.e(TAG, "getProductList SuperSDKCallback onSuccess json parse error: " + e.getMessage());
                        }
                        extendFuncCall(obj.toString());
                    }

                    @Override
                    public void onFail(ErrorInfo errorInfo) {
                        UniSdkUtils.d(TAG, "getProductList onFail");
                        try {
                            obj.put("respCode", -1);
                            obj.put("respMsg", "fail");
                            obj.put("errorCode", errorInfo.getErrorCode());
                            obj.put("errorMessage", errorInfo.getErrorMessage());
                        } catch (JSONException e) {
                            UniSdkUtils.e(TAG, "getProductList SuperSDKCallback onFail json parse error: " + e.getMessage());
                        }
                        extendFuncCall(obj.toString());
                    }
                });
            } else if ("sendSidToServer".equals(methodId)) {
                // 上传SID
                String account = getPropStr("UIN");
                String SID = getPropStr("USERINFO_HOSTID");
                UniSdkUtils.d(TAG, "sendSidToServer account = " + account);
                UniSdkUtils.d(TAG, "sendSidToServer SID = " + SID);
                superSDKManager.sendSidToServer(account, SID, new SuperSDKCallback() {
                    @Override
                    public void onSuccess(Info info) {
                        UniSdkUtils.d(TAG, "sendSidToServer onSuccess");
                    }

                    @Override
                    public void onFail(ErrorInfo errorInfo) {
                        UniSdkUtils.d(TAG, "sendSidToServer onFail");
                        if (!TextUtils.isEmpty(errorInfo.getErrorMessage())) {
                            Toast.makeText(myCtx, errorInfo.getErrorMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else if ("setSdkLanguage".equals(methodId)) {
                String language = obj.optString("language");
                // The mapping is TW to 0, EN to 1 and JP to 2, with case-sensitive matching; any
                // other value leaves the SDK language unchanged.
                if ("TW".equals(language)) {
                    superSDKManager.setSdkLanguage(0);
                } else if ("EN".equals(language)) {
                    superSDKManager.setSdkLanguage(1);
                } else if ("JP".equals(language)) {
                    superSDKManager.setSdkLanguage(2);
                }
            } else if ("setAlertEnable".equals(methodId)) {
                // optBoolean returns false when enable is missing, so a request without that key
                // disables the alert; the CCB branch below works the same way.
                boolean isEnable = obj.optBoolean("enable");
                superSDKManager.setAlertEnable(isEnable);
            } else if ("setCCBModeEnable".equals(methodId)) {
                boolean enable = obj.optBoolean("enable");
                superSDKManager.setCCBModeEnable(enable);
            } else if ("accountVerification".equals(methodId)) {
                obj.put("methodId", "accountVerification");
                superSDKManager.accountVerification(myCtx, new SuperSDKCallback() {

                    @Override
                    public void onSuccess(Info info) {
                        UniSdkUtils.d(TAG, "accountVerification onSuccess");
                        try {
                            obj.put("respCode", 0);
                            obj.put("respMsg", "success");
                            obj.put("mobileValidation", info.getMobileValidation());
                            obj.put("emailValidation", info.getEmailValidation());
                        } catch (JSONException e) {
                            UniSdkUtils.e(TAG, "accountVerification SuperSDKCallback onSuccess json parse error: " + e.getMessage());
                        }
                        extendFuncCall(obj.toString());
                    }

                    @Override
                    public void onFail(ErrorInfo errorInfo) {
                        UniSdkUtils.d(TAG, "accountVerification onFail");
                        try {
                            obj.put("respCode", -1);
                            obj.put("respMsg", "fail");
                            obj.put("errorCode", errorInfo.getErrorCode());
                            obj.put("errorMessage", errorInfo.getErrorMessage());
                        } catch (JSONException e) {
                            UniSdkUtils.e(TAG, "accountVerification SuperSDKCallback onFail json parse error: " + e.getMessage());
                        }
                        extendFuncCall(obj.toString());
                    }
                });
            } else if ("showQuestionnaire".equals(methodId)) {
                obj.put("methodId", "showQuestionnaire");
                String roleID = obj.optString("roleID");
                // An empty roleID is passed through when the request has none, because optString
                // returns "" for a missing key.
                superSDKManager.showQuestionnaire(myCtx, roleID, new SuperSDKCallback() {

                    @Override
                    public void onSuccess(Info info) {
                        String callbackType = info.getCallbackType();
                        // Only the "Questionnaire" callback type produces a reply; other success
                        // types send nothing back to the game.
                        if ("Questionnaire".equals(callbackType)) {
                            UniSdkUtils.d(TAG, "showQuestionnaire onSuccess");
                            try {
                                obj.put("respCode", 0);
                                obj.put("respMsg", "success");
                                obj.put("callbackType", info.getCallbackType());
                            } catch (JSONException e) {
                                UniSdkUtils.e(TAG, "showQuestionnaire SuperSDKCallback onSuccess json parse error: " + e.getMessage());
                            }
                            extendFuncCall(obj.toString());
                        }

                    }

                    @Override
                    public void onFail(ErrorInfo errorInfo) {
                        UniSdkUtils.d(TAG, "showQuestionnaire onFail");
                        try {
                            obj.put("respCode", -1);
                            obj.put("respMsg", "fail");
                            obj.put("errorCode", errorInfo.getErrorCode());
                            obj.put("errorMessage", errorInfo.getErrorMessage());
                        } catch (JSONException e) {
                            UniSdkUtils.e(TAG, "showQuestionnaire SuperSDKCallback onFail json parse error: " + e.getMessage());
                        }
                        extendFuncCall(obj.toString());
                    }
                });
            } else if ("getUnreadMessage".equals(methodId)) {
                superSDKManager.getUnreadMessage(myCtx, new SuperSDKCallback() {

                    @Override
                    public void onSuccess(Info info) {
                        UniSdkUtils.d(TAG, "getUnreadMessage onSuccess");
                        try {
                            obj.put("respCode", 0);
                            obj.put("respMsg", "success");
                            // The count is added as the manager returns it, next to respCode 0.
                            obj.put("unreadMessageCount", info.getUnreadMessageCount());
                        } catch (JSONException e) {
                            UniSdkUtils.e(TAG, "getUnreadMessage SuperSDKCallback onSuccess json parse error: " + e.getMessage());
                        }
                        extendFuncCall(obj.toString());
                    }

                    @Override
                    public void onFail(ErrorInfo errorInfo) {
                        UniSdkUtils.d(TAG, "getUnreadMessage onFail");
                        try {
                            obj.put("respCode", -1);
                            obj.put("respMsg", "fail");
                            obj.put("errorCode", errorInfo.getErrorCode());
                            obj.put("errorMessage", errorInfo.getErrorMessage());
                        } catch (JSONException e) {
                            UniSdkUtils.e(TAG, "getUnreadMessage SuperSDKCallback onFail json parse error: " + e.getMessage());
                        }
                        extendFuncCall(obj.toString());
                    }
                });
            } else if (!TextUtils.isEmpty(channel)) {
                // 指定了本渠道但方法不存在
                obj.put("respCode", 1);
                obj.put("respMsg", "methodId not exist");
                extendFuncCall(obj.toString());
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "extendFunc json parse error: " + e.getMessage());
            e.printStackTrace();
            try {
                // Here obj is the field, which holds this request's object only when its JSON was
                // parsed. The 10000 reply goes out only if a non-empty channel was read before the
                // failure.
                if (!TextUtils.isEmpty(channel)) {
                    obj.put("respCode", 10000);
                    obj.put("respMsg", "未知错误");
                    extendFuncCall(obj.toString());
                }
            } catch (JSONException e1) {
                UniSdkUtils.e(TAG, "extendFunc json parse error: " + e.getMessage());
            }
        }
    }

    /***
     * 追踪自定义事件
     */
    @Override
    protected void trackCustomEvent(String eventName, String param) {
        // 将 param 里的所有字段上报到渠道sdk
        UniSdkUtils.d(TAG, "trackCustomEvent, eventName :" + eventName);
        UniSdkUtils.d(TAG, "trackCustomEvent, json :" + param);

        // Unlike logEvent through extendFunc, every key is copied and the event name comes from
        // the argument. Example: eventName "buy" with {"item":"a"} sends "buy" with the bundle
        // {item:"a"}. Invalid JSON only prints a stack trace and no event is sent.
        JSONObject obj = null;
        try {
            obj = new JSONObject(param);
            Bundle parameters = new Bundle();
            Iterator<String> iterator = obj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                parameters.putString(key, obj.optString(key));
            }
            superSDKManager.logEvent(myCtx, eventName, parameters);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /***
     * 上传用户信息，本渠道无需处理
     */
    @Override
    public void upLoadUserInfo() {
    }

    /***
     * 当游戏登录成功时触发的方法
     */
    @Override
    protected void gameLoginSuccess() {
        // 游戏登录成功，上传SID
        String account = getPropStr("UIN");
        // The account is the UIN prop, which is "0" after a login through this class, and the SID
        // is the USERINFO_HOSTID prop. Unlike the extendFunc path, a failure here is only logged.
        String SID = getPropStr("USERINFO_HOSTID");
        UniSdkUtils.d(TAG, "sendSidToServer account = " + account);
        UniSdkUtils.d(TAG, "sendSidToServer SID = " + SID);
        superSDKManager.sendSidToServer(account, SID, new SuperSDKCallback() {
            @Override
            public void onSuccess(Info info) {
                UniSdkUtils.d(TAG, "sendSidToServer onSuccess");
            }

            @Override
            public void onFail(ErrorInfo errorInfo) {
                UniSdkUtils.d(TAG, "sendSidToServer onFail");
            }
        });
    }

    /***
     * 分享，只处理facebook渠道的链接分享和图片分享，结果通过shareFinished返回
     */
    @Override
    public void share(ShareInfo shareInfo) {
        UniSdkUtils.i(TAG, "share");
        UniSdkUtils.d(TAG, "shareInfo=" + shareInfo);
        // A null context or null shareInfo ends the share at once with shareFinished(false).
        if (myCtx == null) {
            UniSdkUtils.i(TAG, "myCtx is null");
            shareFinished(false);
            return;
        }
        if (shareInfo == null) {
            UniSdkUtils.i(TAG, "shareInfo is null");
            shareFinished(false);
            return;
        }
        String shareLink = shareInfo.getLink();

        Bitmap bmp = shareInfo.getShareBitmap();
        if (bmp == null) {
            // When no bitmap is given, the image path is decoded. BitmapFactory.decodeFile returns
            // null when it cannot decode the file, and that null is what shareImage receives. The
            // decode also runs for link shares.
            bmp = BitmapFactory.decodeFile(shareInfo.getImage());
        }
        // Only share channel 108 is handled here. Any other channel, or a type other than
        // TYPE_LINK or TYPE_IMAGE, returns without calling shareFinished.
        if (shareInfo.getShareChannel() == 108) {
            if ("TYPE_LINK".equals(shareInfo.getType())) {
                superSDKManager.facebookShareLink(myCtx, shareLink, new SuperSDKCallback() {
                    @Override
                    public void onSuccess(Info result) {
                        UniSdkUtils.i(TAG, "facebookShareLink success");
                        // A success with any other callback type sends no shareFinished, so the
                        // game gets no result for that share.
                        if ("FacebookShareLink".equals(result.getCallbackType())) {
                            UniSdkUtils.i(TAG, "WecanCallbackType.FACEBOOK_SHARE_LINK");
                            shareFinished(true);
                        }
                    }

                    @Override
                    public void onFail(ErrorInfo errorInfo) {
                        UniSdkUtils.i(TAG, "facebookShareLink fail");
                        UniSdkUtils.i(TAG, "errorMessage: " + errorInfo.getErrorMessage());
                        UniSdkUtils.i(TAG, "errorCode: " + errorInfo.getErrorCode());
                        shareFinished(false);
                    }
                });
            } else if ("TYPE_IMAGE".equals(shareInfo.getType())) {
                superSDKManager.shareImage(myCtx, bmp, new SuperSDKCallback() {
                    @Override
                    public void onSuccess(Info result) {
                        // As with link sharing, only the "ImageShare" callback type reports
                        // success; any failure reports shareFinished(false).
                        if ("ImageShare".equals(result.getCallbackType())) {
                            UniSdkUtils.i(TAG, "facebookShareImage success");
                            UniSdkUtils.i(TAG, "WecanCallbackType.IMAGE_SHARE");
                            shareFinished(true);
                        }
                    }

                    @Override
                    public void onFail(ErrorInfo errorInfo) {
                        UniSdkUtils.i(TAG, "facebookShareImage fail");
                        UniSdkUtils.i(TAG, "errorMessage: " + errorInfo.getErrorMessage());
                        UniSdkUtils.i(TAG, "errorCode: " + errorInfo.getErrorCode());
                        shareFinished(false);
                    }
                });
            }
        }
    }

}
