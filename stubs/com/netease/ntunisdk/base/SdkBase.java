/*
 * Stand-in for the UniSDK framework base class (com.netease.ntunisdk.base.SdkBase) that a game links
 * and that loads the channel adapters by name. The framework is a host program, not part of this
 * project, and no registry serves it. This plain stand-in only lets the adapters run: it keeps the
 * props, features and login state, records every result the adapter reports (loginDone, logoutDone,
 * checkOrderDone, shareFinished, extendFuncCall, saveClientLog, ...) and hands them back to whoever
 * drives it (the example game, a test) through {@link #reports} and an optional {@link ReportListener}.
 * The game's calls reach the adapter through the framework's public nt* calls (ntExtendFunc,
 * ntGameLoginSuccess, ntTrackCustomEvent), as the game makes them on SdkMgr.getInst().
 */
package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SdkBase implements GamerInterface {

    /** Receives each result the adapter reports, as it is reported. */
    public interface ReportListener {
        void onReport(String call, Object value);
    }

    /** Every report, in order: { call name, value }. */
    public final List<Object[]> reports = new ArrayList<>();
    public ReportListener reportListener;

    protected Context myCtx;
    private final Map<String, String> props = new HashMap<>();
    private final Map<String, Boolean> features = new HashMap<>();
    private int loginStat;

    public SdkBase(Context ctx) {
        myCtx = ctx;
    }

    protected void report(String call, Object value) {
        reports.add(new Object[]{call, value});
        if (reportListener != null) reportListener.onReport(call, value);
    }

    /** The last value reported under this call name, or null. */
    public Object lastReport(String call) {
        for (int i = reports.size() - 1; i >= 0; i--) {
            if (call.equals(reports.get(i)[0])) return reports.get(i)[1];
        }
        return null;
    }

    // ---- identity and lifecycle, overridden by each channel ----
    public abstract String getChannel();

    public abstract String getSDKVersion();

    protected String getUniSDKVersion() {
        return "";
    }

    public abstract void init(OnFinishInitListener listener);

    public abstract void login();

    public abstract void logout();

    public abstract void checkOrder(OrderInfo orderInfo);

    public abstract void openManager();

    public abstract void upLoadUserInfo();

    public abstract String getLoginSession();

    public abstract String getLoginUid();

    /** 0 for a normal account; a channel may override it. */
    public int getAuthType() {
        return 0;
    }

    public void extendFunc(String json) {
    }

    protected void trackCustomEvent(String eventName, String json) {
    }

    protected void gameLoginSuccess() {
    }

    public void share(ShareInfo shareInfo) {
    }

    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void sdkOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    protected void doSepcialConfigVal(JSONObject config) {
    }

    /** Copies one key of a config JSON into the props. */
    protected void doConfigVal(JSONObject config, String key) {
        if (config != null && config.has(key)) {
            setPropStr(key, config.optString(key));
        }
    }

    // ---- props and features ----
    @Override
    public String getPropStr(String key) {
        return getPropStr(key, "");
    }

    public String getPropStr(String key, String defaultValue) {
        String value = props.get(key);
        return value == null ? defaultValue : value;
    }

    public int getPropInt(String key, int defaultValue) {
        try {
            return Integer.parseInt(props.get(key));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public void setPropStr(String key, String value) {
        props.put(key, value);
    }

    public void setPropInt(String key, int value) {
        props.put(key, String.valueOf(value));
    }

    public void setFeature(String feature, boolean on) {
        features.put(feature, on);
    }

    public boolean hasFeature(String feature) {
        Boolean on = features.get(feature);
        return on != null && on;
    }

    // ---- login state ----
    public boolean hasLogin() {
        return loginStat == 1;
    }

    public void setLoginStat(int stat) {
        loginStat = stat;
    }

    /** Clears the login props and state after a logout. */
    public void resetCommonProp() {
        props.remove("LOGIN_TYPE");
        props.remove("UIN");
        props.remove("SESSION");
        loginStat = 0;
    }

    // ---- results reported to the game ----
    public void loginDone(int code) {
        report("loginDone", code);
    }

    public void logoutDone(int code) {
        report("logoutDone", code);
    }

    public void checkOrderDone(OrderInfo orderInfo) {
        report("checkOrderDone", orderInfo);
    }

    public void shareFinished(boolean success) {
        report("shareFinished", success);
    }

    public void extendFuncCall(String json) {
        report("extendFuncCall", json);
    }

    public void saveClientLog(OrderInfo orderInfo, String json) {
        report("saveClientLog", json);
    }

    /** A call to another channel; the stand-in hands it to that channel when one is registered. */
    @Override
    public void ntExtendFunc(String json) {
        report("ntExtendFunc", json);
        SdkMgr.route(json);
    }

    public void ntExtendFunc(String json, Object... args) {
        ntExtendFunc(json);
    }

    /** The game reports that its own login succeeded; the framework hands it on to the channel. */
    @Override
    public void ntGameLoginSuccess() {
        gameLoginSuccess();
    }

    /** A custom event from the game; the framework hands it on to the channel. */
    @Override
    public void ntTrackCustomEvent(String eventName, String json) {
        trackCustomEvent(eventName, json);
    }
}
