/*
 * Reads the target SDK version the app declares, from its ApplicationInfo.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util.device;

import android.content.Context;

public class DeviceUtil {

    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }
}
