package com.netease.ntunisdk.modules.ngwebviewgeneral.callback;

/**
 * What the game hears from the web view (Ngwebview.setWebViewCallback).
 */
public interface WebViewCallback {

    /** The web view was shown with this url. */
    void open(String url, String webviewCtx);

    /** The web view closed; floating is "Full", "Left", "Right" for a draggable window, else "". */
    void close(String url, String closeSource, String webviewCtx, String floating);

    /** The floating window was shown ("show") or hidden ("hidden"). */
    void control(String action);

    /** The page was tapped (when isCallBackWhenClickWebview). */
    void clickTips();

    /** The page sent ngwebview_notify_native. */
    void notifyNative(String identifier, String reqData);

    /** The result of executeJSText. */
    void executeJS(String result);

    /** A $CallbackInterface.nativeCall from the page (surveys). */
    void surveyNotifyNative(String action, String data);
}
