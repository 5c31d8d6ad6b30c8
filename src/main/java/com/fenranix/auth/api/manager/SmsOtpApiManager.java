package com.fenranix.auth.api.manager;

import android.content.Context;

import com.fenranix.auth.Logger;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.api.ApiComponent;
import com.fenranix.auth.api.response.LoginResponse;
import com.fenranix.auth.api.response.SmsOtpResponse;
import com.fenranix.auth.listener.HttpCallBack;
import com.fenranix.auth.listener.SmsOtpApiManagerListener;
import com.fenranix.auth.model.callback.ErrorInfo;

import java.util.Map;

/**
 * Wraps the SMS code call and the re-sent login of the SMS dialog and forwards their results to
 * one listener.
 */
public class SmsOtpApiManager {

    private final Logger logger;
    private final Context context;
    private final ApiComponent apiComponent;
    /**
     * Read when an answer arrives, not when a call is made, so it must be set before the first
     * answer; both calls report to this one listener.
     */
    private SmsOtpApiManagerListener<SmsOtpResponse> smsOtpApiManagerListener;

    public SmsOtpApiManager(Context context) {
        this.context = context;
        this.logger = SuperSDKManager.mLogger;
        // One ApiComponent per manager, built with the SDK's shared logger.
        this.apiComponent = new ApiComponent(context, logger);
    }

    public void setSmsOtpApiManagerListener(SmsOtpApiManagerListener<SmsOtpResponse> listener) {
        this.smsOtpApiManagerListener = listener;
    }

    /**
     * Sends the code the member typed; the listener must be set before the response arrives.
     */
    public void callSmsOtpApi(Map<String, String> smsOtpInput) {
        apiComponent.smsOtpApi(smsOtpInput, new HttpCallBack() {
            @Override
            public void onSuccess(Object object) {
                // The cast relies on smsOtpApi handing a SmsOtpResponse to onSuccess.
                smsOtpApiManagerListener.onComplete((SmsOtpResponse) object);
            }

            @Override
            public void onFail(String code, String message) {
                // The ErrorInfo is built with the context this manager was made with.
                smsOtpApiManagerListener.onFail(new ErrorInfo(code, message, context));
                logger.showLog(Logger.ERROR, "Call sms otp api fail : " + message);
            }
        });
    }

    /**
     * Re-sends the original login, which makes the back end send a new code; the member info of
     * that answer replaces the dialog's.
     */
    public void callResubmitApi(Map<String, String> loginInput) {
        apiComponent.loginApi(loginInput, new HttpCallBack() {
            @Override
            public void onSuccess(Object object) {
                // Only the member info of the new login answer is passed on; its session and
                // status are not.
                smsOtpApiManagerListener.onRefresh(((LoginResponse) object).getInfoData());
            }

            @Override
            public void onFail(String code, String message) {
                smsOtpApiManagerListener.onRefreshFail(new ErrorInfo(code, message, context));
                logger.showLog(Logger.ERROR, "Call sms otp resubmit api fail : " + message);
            }
        });
    }
}
