/*
 * Flags devices and emulators that need special handling in the webview module. init reads two
 * system properties through reflection on android.os.SystemProperties, falling back to "none", and
 * keeps the given WebviewParams. isProblemDeviceOrMulator then combines those values, the params'
 * emulator flags and Build.MODEL. init must run first, because the check reads mWebviewParams
 * without a null test.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;

import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebviewParams;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

import java.lang.reflect.Method;

/**
 * 特殊机型或模拟器调整相关的功能类
 */
public class ModelAdapterUtil {
    private static WebviewParams mWebviewParams;
    private static final String TAG = "Ngwebview ModelAdapterUtil";

    /**
     * Holds the player-version property read in init, or "none" if it is empty or cannot be read.
     */
    private static String mumuVersion;
    /**
     * Holds ro.build.version.release, the Android release string such as "12", not a device model.
     */
    private static String mumuModel;

    public static void init(WebviewParams params) {
        NgWebviewLog.d(TAG, "init...");
        mumuVersion = getSystemProperty("nemud.player_version", "none");
        mumuModel = getSystemProperty("ro.build.version.release", "none");
        mWebviewParams = params;
        NgWebviewLog.d(TAG, "mumuVersion: " + mumuVersion);
        NgWebviewLog.d(TAG, "mumuModel: " + mumuModel);
        NgWebviewLog.d(TAG, "isMuMuMulator: " + mWebviewParams.isMuMuMulator());
        NgWebviewLog.d(TAG, "isCommonMulator: " + mWebviewParams.isCommonMulator());
        NgWebviewLog.d(TAG, "device Model: " + Build.MODEL);
    }

    public static String getSystemProperty(String property, String defaultValue) {
        try {
            // SystemProperties is a hidden platform class, so its get(String) method is reached by
            // reflection; any failure falls through to defaultValue.
            @SuppressLint("PrivateApi") Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method getMethod = clazz.getDeclaredMethod("get", String.class);
            String value = (String) getMethod.invoke(null, property);
            // An empty result is treated like a missing property and also yields defaultValue.
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        } catch (Exception e) {
            NgWebviewLog.d(TAG, "Unable to read system properties");
        }
        return defaultValue;
    }

    /** Compares dotted versions part by part as numbers, so "3.5.9" is older than "3.5.17"; a missing part counts as 0. */
    private static int compareVersion(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < x.length || i < y.length; i++) {
            // Each part is cut at its first non-digit and prefixed with "0", so "17b" reads as 17
            // and an empty or non-numeric part reads as 0.
            long p = i < x.length ? Long.parseLong("0" + x[i].replaceAll("\\D.*", "")) : 0;
            long q = i < y.length ? Long.parseLong("0" + y[i].replaceAll("\\D.*", "")) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    public static boolean isProblemDeviceOrMulator() {
        // First case: the isMuMuMulator flag is set, the player version is older than 3.5.17, and
        // the release string starts with "12".
        if (mWebviewParams.isMuMuMulator() &&
                mumuVersion != "none" &&
                compareVersion(mumuVersion, "3.5.17") < 0 &&
                mumuModel != "none" &&
                mumuModel.startsWith("12")) {
            return true;
        } else if (mWebviewParams.isMuMuMulator() &&
                mumuModel.startsWith("6")) {
            // Second case: the flag is set and the release string starts with "6". The default
            // "none" never matches either prefix.
            return true;
        } else if (!mWebviewParams.isMuMuMulator() &&
                mWebviewParams.isCommonMulator()) {
            // Third case: isCommonMulator without the isMuMuMulator flag.
            return true;
        } else if (("OPPO R9s").equals(Build.MODEL) ||
                ("MX6").equals(Build.MODEL)) {
            // Finally, two specific Build.MODEL values are always treated as problem devices,
            // whatever the flags say.
            return true;
        } else {
            return false;
        }
    }
}
