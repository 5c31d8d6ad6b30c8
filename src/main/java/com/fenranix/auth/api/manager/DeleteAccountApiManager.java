/*
 * Builds an ApiComponent with SuperSDKManager's logger and sends the delete request. Success
 * becomes onComplete, and failure becomes an ErrorInfo passed to onFail, followed by a log line.
 */
package com.fenranix.auth.api.manager;

import android.content.Context;

import com.fenranix.auth.Logger;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.api.ApiComponent;
import com.fenranix.auth.listener.DeleteAccountApiManagerListener;
import com.fenranix.auth.listener.HttpCallBack;
import com.fenranix.auth.model.callback.ErrorInfo;

import java.util.Map;

/**
 * Wraps the delete account call and forwards its result to one listener.
 */
public class DeleteAccountApiManager {

    private final Logger logger;
    private final Context context;
    private final ApiComponent apiComponent;
    /**
     * Read only when the response arrives, without a null check, so it must be set before then;
     * setting it again redirects calls already in flight.
     */
    private DeleteAccountApiManagerListener deleteAccountApiManagerListener;

    public DeleteAccountApiManager(Context context) {
        this.context = context;
        this.logger = SuperSDKManager.mLogger;
        this.apiComponent = new ApiComponent(context, logger);
    }

    public void setDeleteAccountApiManagerListener(DeleteAccountApiManagerListener listener) {
        this.deleteAccountApiManagerListener = listener;
    }

    public void callDeleteAccountApi(Map<String, String> request) {
        apiComponent.deleteAccountApi(request, new HttpCallBack() {
            @Override
            public void onSuccess(Object object) {
                // The response object is ignored; only the fact of success reaches the listener.
                deleteAccountApiManagerListener.onComplete();
            }

            @Override
            public void onFail(String code, String message) {
                // The listener runs before the log line, so an exception thrown in onFail skips
                // the log.
                deleteAccountApiManagerListener.onFail(new ErrorInfo(code, message, context));
                logger.showLog(Logger.ERROR, "Call delete account api fail : " + message);
            }
        });
    }
}
