/*
 * Holds an H5 padding string and takes a loading scale as text, checking that it is a plain
 * decimal number before passing it on as a float.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.entity;

import android.text.TextUtils;

import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

public class WebViewConfig extends WebviewParams {

    private static final String TAG = "UniSDK WebViewConfig";

    //h5结合 移动端创建的webview的 padding的字符串
    private String h5Padding;

    public String getH5Padding() {
        return h5Padding;
    }

    public void setH5Padding(String h5Padding) {
        this.h5Padding = h5Padding;
    }

    public void setLoadingScale(String loadingScale) {
        // "1.5" or "-2" pass and are parsed, while "1e3", ".5" or " 1" fail the regex, get logged
        // and leave the scale unchanged.
        if (TextUtils.isEmpty(loadingScale) || !isNumeric(loadingScale)){
            NgWebviewLog.e(TAG,"setLoadingScale loadingScale is no numeric");
            return;
        }
        super.setLoadingScale(Float.parseFloat(loadingScale));
    }

    public static boolean isNumeric(String str) {
        return str != null && str.matches("-?\\d+(\\.\\d+)?");
    }

}
