/*
 * bindService only stores the application context and logs it. send parses one JSON command, reads
 * its "methodId" and calls the matching method on the activity instance that
 * NgWebviewActivity.getInstance() returns at that moment.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.aidl;

import android.content.Context;

import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity.NgWebviewActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Carries Ngwebview's commands (methodId NGWebViewClose, NGWebViewExecuteJSText,
 * NGWebViewUpdateSizeAndLocation, NGWebViewCallbackToWeb) to the web view activity. The
 * activities are declared in the game's process, so a command is handed to the shown activity
 * there.
 */
public class IPCWebViewManager {

    private static final String TAG = "UniSDK IPCWebViewManager";
    /**
     * Set by bindService; send does not read it.
     */
    private Context mContext;

    public void bindService(Context context) {
        mContext = context.getApplicationContext();
        NgWebviewLog.d(TAG, "bindService: " + mContext);
    }

    public void send(String json) {
        NgWebviewActivity activity = NgWebviewActivity.getInstance();
        // With no activity instance, the command is logged and dropped, not queued.
        if (activity == null) {
            NgWebviewLog.e(TAG, "send: no web view activity, " + json);
            return;
        }
        try {
            JSONObject params = new JSONObject(json);
            // optString returns "" for a missing methodId, which matches no branch, so such a
            // command and any unknown id are ignored without a log; missing JSText, location, size
            // or callback_id fields reach the activity as "".
            String methodId = params.optString("methodId");
            if ("NGWebViewClose".equals(methodId)) {
                activity.closeWebview("ntExtendFunc");
            } else if ("NGWebViewExecuteJSText".equals(methodId)) {
                activity.onExecuteJsText(params.optString("JSText"));
            } else if ("NGWebViewUpdateSizeAndLocation".equals(methodId)) {
                activity.updateSizeAndLocation(params.optString("location"), params.optString("size"));
            } else if ("NGWebViewCallbackToWeb".equals(methodId)) {
                // Passes the whole original JSON string, not only the callback id.
                activity.onJsCallback(params.optString("callback_id"), json);
            }
        } catch (JSONException e) {
            // Only malformed JSON is caught here; exceptions thrown by the activity methods
            // propagate to the caller of send.
            NgWebviewLog.e(TAG, "send JSONException: " + e.getMessage());
        }
    }
}
