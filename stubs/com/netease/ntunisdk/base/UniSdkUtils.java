/*
 * Stand-in for the UniSDK framework's log helper (see SdkBase).
 */
package com.netease.ntunisdk.base;

import android.util.Log;

public class UniSdkUtils {
    public static boolean isDebug = false;

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
