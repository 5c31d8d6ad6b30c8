package com.netease.ntunisdk.modules.ngwebviewgeneral.log;

import android.util.Log;

/**
 * The module's log, written to logcat.
 */
public class NgWebviewLog {

    public static void d(String tag, String msg) {
        // String.valueOf logs a null msg as the text "null".
        Log.d(tag, String.valueOf(msg));
    }

    /** msg is a String.format pattern, e.g. "call js: %s". */
    public static void d(String tag, String msg, Object... args) {
        // A format specifier without a matching arg makes String.format throw.
        Log.d(tag, String.format(msg, args));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
