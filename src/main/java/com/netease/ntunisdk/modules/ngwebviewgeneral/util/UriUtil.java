/*
 * String checks on URLs and data URLs, used when saving web images.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.text.TextUtils;

public class UriUtil {

    public static boolean isHttpOrHttps(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /** The file extension a data URL names, e.g. "data:image/png;base64,..." gives ".png"; "" if none. */
    public static String extractImageFormat(String dataUrl) {
        if (TextUtils.isEmpty(dataUrl) || !dataUrl.startsWith("data:image/")) {
            return "";
        }
        // The subtype ends at the first ';', else at the first ','; so "data:image/gif,..." gives
        // ".gif", and a URL with neither character gives "".
        int end = dataUrl.indexOf(';');
        if (end < 0) {
            end = dataUrl.indexOf(',');
        }
        return end < 0 ? "" : "." + dataUrl.substring("data:image/".length(), end);
    }
}
