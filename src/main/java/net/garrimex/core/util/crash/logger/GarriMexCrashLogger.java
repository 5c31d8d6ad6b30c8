package net.garrimex.core.util.crash.logger;

import android.util.Log;

/**
 * Reports non-fatal problems of the help desk.
 */
public class GarriMexCrashLogger {

    private static final String TAG = "GarriMexCrash";

    public static void warn(String message, Throwable throwable) {
        // String.valueOf logs a null message as "null" instead of failing.
        Log.w(TAG, String.valueOf(message), throwable);
    }
}
