package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.app.Activity;
import android.os.Build;

import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

public class MultiWindowModeAdapterUtil {

    /**
     * In split screen the game does not reach the cutout, so no black border is needed.
     * isReverse tells a reversed rotation (2 or 3), logged only.
     */
    public static boolean isCloseBlackBorderOfMultiWindow(Activity activity, boolean isReverse) {
        // isInMultiWindowMode exists from API 24; the short-circuit keeps older devices from
        // calling it, and they always get false.
        boolean inMultiWindow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode();
        NgWebviewLog.d("MultiWindowModeAdapterUtil", "isInMultiWindowMode: " + inMultiWindow + ", isReverse: " + isReverse);
        return inMultiWindow;
    }
}
