/*
 * Four network states, each pairing an integer flag with a lowercase name, with reverse lookups
 * from either form. Both lookups fall back to NONE rather than failing on an unknown input.
 */
package com.netease.pharos.network;

import android.text.TextUtils;

public enum NetworkType {
    INIT(-1, "init"), NONE(0, "none"), WIFI(1, "wifi"), MOBILE(2, "mobile");

    private int flag;
    private String value;

    NetworkType(int flag, String value) {
        this.flag = flag;
        this.value = value;
    }

    /**
     * Any flag other than -1, 0, 1 or 2 maps to NONE, so 5 gives NONE.
     */
    public static NetworkType getNetwork(int flag) {
        switch (flag) {
            case -1:
                return INIT;
            case 0:
                return NONE;
            case 1:
                return WIFI;
            case 2:
                return MOBILE;
        }
        return NONE;
    }

    /**
     * Matching ignores case, so "WiFi" gives WIFI. Null, empty, "none" and unrecognised names such
     * as "ethernet" all give NONE.
     */
    public static NetworkType getNetwork(String value) {
        if (TextUtils.isEmpty(value)) {
            return NONE;
        }
        if (value.equalsIgnoreCase("init")) {
            return INIT;
        } else if (value.equalsIgnoreCase("mobile")) {
            return MOBILE;
        } else if (value.equalsIgnoreCase("wifi")) {
            return WIFI;
        } else {
            return NONE;
        }
    }

    public int flag() {
        return flag;
    }

    public String value() {
        return value;
    }
}
