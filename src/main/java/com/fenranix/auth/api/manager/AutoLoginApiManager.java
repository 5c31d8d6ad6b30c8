/*
 * Wraps the auto-login request for callers. callAutoLoginApi hands the map from a MapComponent to
 * ApiComponent and passes the result on to the registered listener. On success, the returned
 * object is cast to LoginResponse and given to onComplete. On failure, the code and message are
 * wrapped in an ErrorInfo for onFail, and the message is logged as an error.
 */
package com.fenranix.auth.api.manager;

import android.content.Context;

import com.fenranix.auth.Logger;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.api.ApiComponent;
import com.fenranix.auth.api.response.LoginResponse;
import com.fenranix.auth.listener.AutoLoginApiManagerListener;
import com.fenranix.auth.listener.HttpCallBack;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.utils.MapComponent;

public class AutoLoginApiManager {

    private final Logger logger;
    private final Context context;
    private final ApiComponent apiComponent;
    private AutoLoginApiManagerListener<LoginResponse> autoLoginApiManagerListener;

    public AutoLoginApiManager(Context context) {
        this.context = context;
        this.logger = SuperSDKManager.mLogger;
        this.apiComponent = new ApiComponent(context, logger);
    }

    /**
     * This must be set before callAutoLoginApi, because both callbacks use the listener without a
     * null check.
     */
    public void setAutoLoginApiManagerListener(AutoLoginApiManagerListener<LoginResponse> listener) {
        this.autoLoginApiManagerListener = listener;
    }

    public void callAutoLoginApi(MapComponent autoLoginInputObject) {
        apiComponent.autoLoginApi(autoLoginInputObject.getMap(), new HttpCallBack() {
            @Override
            public void onSuccess(Object object) {
                autoLoginApiManagerListener.onComplete((LoginResponse) object);
            }

            @Override
            public void onFail(String code, String message) {
                autoLoginApiManagerListener.onFail(new ErrorInfo(code, message ,context));
                logger.showLog(Logger.ERROR, "Call auto login api fail : " + message);
            }
        });
    }
}
