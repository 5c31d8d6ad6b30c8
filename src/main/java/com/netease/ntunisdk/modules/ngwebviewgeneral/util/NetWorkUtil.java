package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import com.netease.ntunisdk.modules.ngwebviewgeneral.Ngwebview;

public class NetWorkUtil {

    /** The network type as the deviceInfo module reports it. */
    public static String getNetworkType() {
        // Passes the value through unchanged, with no caching or conversion here.
        return Ngwebview.getNetworkType();
    }
}
