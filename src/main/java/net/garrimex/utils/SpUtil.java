/*
 * Wraps one private preferences file that is looked up afresh from GarriMexContext on every call.
 * Missing strings default to "", and writes are made asynchronously with apply().
 */
package net.garrimex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import net.garrimex.config.GarriMexContext;

/**
 * The help desk's one preferences file; the context comes from {@link GarriMexContext}.
 */
public class SpUtil {

    private static final String SP_NAME = "garrimex_sp";
    private static final SpUtil INSTANCE = new SpUtil();

    public static SpUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Not cached, so GarriMexContext must already hold a context whenever any method here is
     * called.
     */
    private SharedPreferences sp() {
        return GarriMexContext.getInstance().getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return sp().getString(key, "");
    }

    public long getLong(String key, long defValue) {
        return sp().getLong(key, defValue);
    }

    public void put(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public void put(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }
}
