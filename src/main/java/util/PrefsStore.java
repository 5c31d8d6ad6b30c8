package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The values the start-up keeps between runs (CRCs of the copied assets, the SDK level and build
 * incremental they were copied under), in the app's private preferences.
 */
public class PrefsStore {

    private static final String PREFS_NAME = "ntp_config";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * -1 when nothing is stored, which no CRC or SDK level equals.
     */
    public static long getLong(Context context, String key) {
        // -1 is the default for a missing key.
        return prefs(context).getLong(key, -1L);
    }

    public static void putLong(Context context, String key, long value) {
        // commit writes to disk before returning and blocks the calling thread meanwhile, so the
        // value is stored even if the process ends right after.
        prefs(context).edit().putLong(key, value).commit();
    }

    /**
     * "" when nothing is stored.
     */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // Written synchronously as in putLong.
        prefs(context).edit().putString(key, value).commit();
    }
}
