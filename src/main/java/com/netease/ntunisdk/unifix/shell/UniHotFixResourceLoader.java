package com.netease.ntunisdk.unifix.shell;

import android.app.Application;
import android.content.res.AssetManager;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Adds the resources of a hot-fix patch apk to the running application.
 */
public class UniHotFixResourceLoader {

    private static final String TAG = "UnifixToShell";

    /**
     * Adds the apk at apkPath to the application's AssetManager through its hidden addAssetPath,
     * so the patch's resources and assets resolve through the application's Resources. False when
     * the apk cannot be added (addAssetPath gives cookie 0, or the call fails).
     */
    public static boolean loadResources(Application application, String apkPath) {
        Log.i(TAG, "loadResources: " + apkPath);
        try {
            AssetManager assetManager = application.getAssets();
            // Looked up on AssetManager.class itself, since getDeclaredMethod does not search
            // superclasses.
            Method addAssetPath = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
            addAssetPath.setAccessible(true);
            // invoke boxes the int result; the cast unboxes it.
            int cookie = (Integer) addAssetPath.invoke(assetManager, apkPath);
            if (cookie == 0) {
                Log.w(TAG, "loadResources: addAssetPath failed for " + apkPath);
                return false;
            }
            return true;
        } catch (Throwable e) {
            Log.e(TAG, "loadResources: " + e);
            return false;
        }
    }
}
