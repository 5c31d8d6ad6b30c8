/*
 * Sends analytics events to Firebase Analytics, the Facebook app events logger and AppsFlyer from
 * one place. The constructor gets each SDK's logger and turns on Facebook's automatic event
 * logging, advertiser ID collection and auto-init, then fully initializes it. event() sends a
 * level-up or tutorial name to builders that turn it into each platform's own event name and
 * parameters, and passes any other name with its bundle unchanged to all three. Every event is
 * sent through one of the three private log methods at the bottom, while logUserId sets the user
 * ID on each SDK.
 */
package com.fenranix.auth.event;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenranix.auth.Logger;
import com.fenranix.auth.SuperSDKManager;

import java.util.HashMap;
import java.util.Map;

public class LogEventManager {

    /**
     * SERVER is both the bundle key read for a level-up and the parameter name sent with level and
     * purchase events. ICAN_LEVEL serves as both an event name and the bundle key that holds the
     * level.
     */
    private static final String SERVER = "server";
    private static final String ICAN_LEVEL = "ican_level";
    private static final String ICAN_TUTORIAL = "ican_tutorial";

    private Logger mLogger;
    private Context mContext;
    private AppEventsLogger mAppEventsLogger;
    private AppsFlyerLib mAppsFlyerLib;
    private FirebaseAnalytics mFirebaseAnalytics;

    public LogEventManager(Context context) {
        mContext = context;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mAppEventsLogger = AppEventsLogger.newLogger(context);
        mAppsFlyerLib = AppsFlyerLib.getInstance();
        mLogger = SuperSDKManager.mLogger;
        // This runs in the constructor, so the Facebook collection settings take effect as soon as
        // a manager is created.
        facebookEventCollection();
    }

    private void facebookEventCollection() {
        FacebookSdk.setAutoLogAppEventsEnabled(true);
        FacebookSdk.setAdvertiserIDCollectionEnabled(true);
        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.fullyInitialize();
    }

    /**
     * 依事件名稱分派事件，等級與教學事件有專門處理，其餘送往各平台。
     * @param eventType 事件名稱
     * @param bundle 事件資料
     */
    public void event(String eventType, Bundle bundle) {
        mLogger.showLog(Logger.DEBUG, "event method");
        // eventType must not be null, because a switch on a null String throws
        // NullPointerException.
        switch (eventType) {
            case ICAN_LEVEL:
                // Both values are read as strings, and a missing key yields null, which
                // levelUpEvent rejects.
                levelUpEvent(bundle.getString(SERVER), bundle.getString(ICAN_LEVEL));
                break;

            case ICAN_TUTORIAL:
                completeTutorialEvent();
                break;

            default:
                // Any other name goes to all three platforms with the same bundle.
                appsFlyerCustomEvent(eventType, bundle);
                firebaseCustomEvent(eventType, bundle);
                facebookCustomEvent(eventType, bundle);
                break;
        }
    }

    /**
     * @param eventType AppsFlyer 所使用的事件名稱。需自行依照流程確認事件名稱是否正確
     * @param bundle Json資料
     */
    private void appsFlyerCustomEvent(String eventType, Bundle bundle) {
        mLogger.showLog(Logger.VERBOSE, "appsFlyerEvent method");
        Map<String, Object> eventValues = new HashMap<>();
        // Bundle.get returns values of any type, so each entry is copied under its own key as an
        // Object into the map AppsFlyer takes.
        for (String key : bundle.keySet()) {
            mLogger.showLog(Logger.VERBOSE, "key : " + key + " , value : " + bundle.get(key));
            eventValues.put(key, bundle.get(key));
        }
        appsFlyerLogEvent(eventType, eventValues);
    }

    /**
     * @param eventType Firebase 使用的事件名稱。需自行依照流程確認事件名稱是否正確
     * @param bundle Json資料
     */
    private void firebaseCustomEvent(String eventType, Bundle bundle) {
        mLogger.showLog(Logger.VERBOSE, "firebaseEvent method");
        firebaseLogEvent(eventType, bundle);
    }

    /**
     * @param eventType Facebook 使用的事件名稱，需自行依照流程確認事件名稱是否正確。
     * @param bundle Json資料
     */
    private void facebookCustomEvent(String eventType, Bundle bundle) {
        mLogger.showLog(Logger.VERBOSE, "facebookEvent method");
        facebookLogEvent(eventType, bundle);
    }

    /**
     * 設置使用者ID，並傳遞給平台。
     * @param userId 使用者ID
     */
    public void logUserId(String userId) {
        mAppsFlyerLib.setCustomerUserId(userId);
        AppEventsLogger.setUserID(userId);
        mFirebaseAnalytics.setUserId(userId);
    }

    /**
     * 用於Facebook、Firebase、AppsFlyer設定註冊事件。
     * @param method 註冊方式。
     */
    public void registerEvent(String method ) {
        appsFlyerLogEvent("af_complete_registration", getEventValue("af_registration_method", method));
        firebaseLogEvent("sign_up", getParam("method", method));
        facebookLogEvent("fb_mobile_complete_registration", getParam("fb_registration_method", method));
    }

    /**
     * 用於AppsFlyer、Firebase設定登入事件。
     * @param method 登入方式
     */
    public void loginEvent(String method) {
        // AppsFlyer gets an empty value map here, so only Firebase receives the login method.
        appsFlyerLogEvent("af_login", new HashMap<>());
        firebaseLogEvent("login", getParam("method", method));
    }

    /**
     * 標記Appsflyer購買事件。
     * @param price 物品金額
     * @param currency 幣別
     * @param productId 物品id
     * @param transactionId 交易編號
     * @param serverId 伺服器id
     */
    public void purchaseEvent(double price, String currency, String productId, String transactionId, String serverId) {
        appsFlyerLogEvent("af_purchase", getPurchaseEventValue(price, currency, productId, transactionId, serverId));
    }

    /**
     * 使用時，需要給予level值與server值。
     * @param serverId 伺服器id
     * @param level 等級
     */
    private void levelUpEvent(String serverId, String level) {
        // Both values are required. If either is missing, an error is logged and nothing is sent.
        if (serverId != null && level != null){
            long levelLong;
            try {
                // The level must parse as a whole number: "12" becomes 12L, while "12a" throws, is
                // logged, and stops all three sends.
                levelLong = Long.parseLong(level);
            }catch (Exception e){
                mLogger.showLog(Logger.ERROR, "levelUpEvent parseLong fail " + "Exception: " + e.getMessage());
                return;
            }
            // Firebase and AppsFlyer receive the parsed long, while Facebook receives the original
            // string under fb_level.
            firebaseLogEvent("level_up", getLevelUpParam(serverId, levelLong));
            appsFlyerLogEvent("af_level_achieved", getLevelUpEventValue(serverId, levelLong));
            facebookLogEvent("fb_mobile_level_achieved", getLevelUpParam(serverId, level));
        }else {
            mLogger.showLog(Logger.ERROR, "levelUpEvent bundle value is null");
        }
    }

    /**
     * 完成遊戲教學事件。
     */
    private void completeTutorialEvent() {
        // Firebase gets no parameters. Facebook and AppsFlyer get the same fixed content, id and
        // success values under their own key names, with success sent as int 1 to Facebook and as
        // boolean true to AppsFlyer.
        firebaseLogEvent("tutorial_complete", new Bundle());
        facebookLogEvent("fb_mobile_tutorial_completion", getCompleteTutorialParam());
        appsFlyerLogEvent("af_tutorial_completion", getCompleteTutorialEventValue());
    }

    private Map<String, Object> getEventValue(String key, Object value) {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put(key, value);
        return eventValue;
    }

    private Map<String, Object> getCompleteTutorialEventValue() {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_content", "Getting Started");
        eventValue.put("af_content_id", "1");
        eventValue.put("af_success", true);
        return eventValue;
    }

    private Map<String, Object> getPurchaseEventValue(double price, String currency, String productId, String transactionId, String serverId) {
        Map<String, Object>  eventValue = new HashMap<>();
        // Revenue is boxed as a Double, and the server id goes under the same SERVER key that the
        // level events use.
        eventValue.put("af_revenue", price);
        eventValue.put("af_currency", currency);
        eventValue.put("af_content_id", productId);
        eventValue.put("af_receipt_id", transactionId);
        eventValue.put(SERVER, serverId);
        return eventValue;
    }

    private Bundle getParam(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    private Bundle getLevelUpParam(String serverId, String level) {
        Bundle bundle = new Bundle();
        bundle.putString(SERVER, serverId);
        bundle.putString("fb_level", level);
        return bundle;
    }

    /**
     * levelUpEvent picks this overload by passing a long. It stores the level as a long under
     * "level", while the String overload writes it under fb_level.
     */
    private Bundle getLevelUpParam(String serverId, Long level) {
        Bundle bundle = new Bundle();
        bundle.putString(SERVER, serverId);
        bundle.putLong("level", level);
        return bundle;
    }

    private Map<String, Object> getLevelUpEventValue(String serverId, Object level) {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put(SERVER, serverId);
        eventValue.put("af_level", level);
        return eventValue;
    }

    private Bundle getCompleteTutorialParam() {
        Bundle bundle = new Bundle();
        bundle.putString("fb_content", "Getting Started");
        bundle.putString("fb_content_id", "1");
        bundle.putInt("fb_success", 1);
        return bundle;
    }

    private void firebaseLogEvent(String eventType, Bundle bundle) {
        mFirebaseAnalytics.logEvent(eventType, bundle);
    }

    private void facebookLogEvent(String eventType, Bundle bundle) {
        mAppEventsLogger.logEvent(eventType, bundle);
    }

    private void appsFlyerLogEvent(String eventType, Map<String, Object> eventValue) {
        // AppsFlyer is given the application context taken from the stored context.
        mAppsFlyerLib.logEvent(mContext.getApplicationContext(), eventType, eventValue);
    }
}
