/*
 * Gives one random UUID per install. It is read from a private preferences file, made and saved
 * there on first use, and then cached in a static field for the rest of the process.
 */
package net.garrimex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random id made once per install and kept in preferences, so it stays the same for the device.
 */
public class DeviceUuidFactory {

    private static final String PREFS_FILE = "garrimex_device_id";
    private static final String PREFS_DEVICE_ID = "device_id";
    private static volatile String uuid;

    public static String id(Context context) {
        // Double-checked locking: the volatile field lets later calls skip the lock, and the
        // second check keeps two racing threads from each making a different id.
        if (uuid == null) {
            synchronized (DeviceUuidFactory.class) {
                if (uuid == null) {
                    SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
                    String id = prefs.getString(PREFS_DEVICE_ID, null);
                    if (id == null) {
                        id = UUID.randomUUID().toString();
                        prefs.edit().putString(PREFS_DEVICE_ID, id).apply();
                    }
                    uuid = id;
                }
            }
        }
        return uuid;
    }
}
