/*
 * Stand-in for the UniSDK framework's own web view proxy (com.netease.ntunisdk.base.WebViewProxy),
 * whose CallbackInterface hands a page's nativeCall to the game. Part of the host program a game
 * links; no registry serves it. This plain stand-in records each call for whoever drives it.
 */
package com.netease.ntunisdk.base;

import java.util.ArrayList;
import java.util.List;

public class WebViewProxy {

    private static final WebViewProxy INST = new WebViewProxy();
    private final CallbackInterface callbackInterface = new CallbackInterface();

    public static WebViewProxy getInstance() {
        return INST;
    }

    public CallbackInterface getCallbackInterface() {
        return callbackInterface;
    }

    public static class CallbackInterface {
        /** Every nativeCall, in order: { action, data }. */
        public final List<String[]> calls = new ArrayList<>();

        public void nativeCall(String action, String data) {
            calls.add(new String[]{action, data});
        }
    }
}
