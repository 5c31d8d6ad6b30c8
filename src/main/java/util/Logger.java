package util;

import android.util.Log;

/**
 * Log output of the protection shell's start-up, under one tag.
 */
public class Logger {

    public static final String TAG = "NtProtect";

    public static void info(String format, Object... args) {
        // The format goes through String.format, so a lone '%' must be "%%". error takes plain
        // text.
        Log.i(TAG, String.format(format, args));
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
