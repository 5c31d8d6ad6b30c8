package sdkutil;

import android.util.Log;

/**
 * Log output of the SDK helpers, under one tag.
 */
public class LogUtil {

    public static final String TAG = "NtSdkUtil";

    public static void info(String format, Object... args) {
        // The format is always parsed, even with no args, so a literal '%' must be written "%%".
        Log.i(TAG, String.format(format, args));
    }

    public static void error(String format, Object... args) {
        Log.e(TAG, String.format(format, args));
    }
}
