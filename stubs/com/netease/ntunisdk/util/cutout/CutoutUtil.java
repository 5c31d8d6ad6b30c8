/*
 * Stand-in for the UniSDK framework's cutout helper (com.netease.ntunisdk.util.cutout.CutoutUtil),
 * part of the host program a game links; no registry serves it. It asks the window for a display
 * cutout (API 28+).
 */
package com.netease.ntunisdk.util.cutout;

import android.app.Activity;
import android.os.Build;
import android.view.WindowInsets;

public class CutoutUtil {

    public static boolean hasCutout(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || activity == null) {
            return false;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
