/*
 * Holds three independent pairs of call and listener that share one ApiComponent and
 * SuperSDKManager's logger. Each call method reports only to its own listener: success casts the
 * response to that listener's type, and failure wraps code and message in an ErrorInfo for onFail,
 * then logs. Listeners are read when a response arrives, so a listener set after sending but
 * before the reply still receives it.
 */
package com.fenranix.auth.api.manager;

import android.content.Context;

import com.fenranix.auth.Logger;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.api.ApiComponent;
import com.fenranix.auth.api.response.CommonResponse;
import com.fenranix.auth.api.response.ValidationStatusResponse;
import com.fenranix.auth.listener.HttpCallBack;
import com.fenranix.auth.listener.MemberVerificationApiManagerListener;
import com.fenranix.auth.model.callback.ErrorInfo;

import java.util.Map;

/**
 * Wraps the three member verification calls (status, verify, SMS code) and forwards each result
 * to its own listener.
 */
public class MemberVerificationApiManager {

    private final Logger logger;
    private final Context context;
    private final ApiComponent apiComponent;
    /**
     * None of the three listeners is null-checked, so each must be set before its call's response
     * arrives; replacing one redirects responses still pending.
     */
    private MemberVerificationApiManagerListener<ValidationStatusResponse> verificationStatusListener;
    private MemberVerificationApiManagerListener<CommonResponse> verificationListener;
    private MemberVerificationApiManagerListener<CommonResponse> smsVerificationCodeListener;

    public MemberVerificationApiManager(Context context) {
        this.context = context;
        this.logger = SuperSDKManager.mLogger;
        this.apiComponent = new ApiComponent(context, logger);
    }

    public void setVerificationStatusListener(MemberVerificationApiManagerListener<ValidationStatusResponse> listener) {
        this.verificationStatusListener = listener;
    }

    public void setVerificationListener(MemberVerificationApiManagerListener<CommonResponse> listener) {
        this.verificationListener = listener;
    }

    public void setSmsVerificationCodeListener(MemberVerificationApiManagerListener<CommonResponse> listener) {
        this.smsVerificationCodeListener = listener;
    }

    public void callVerificationStatusApi(Map<String, String> request) {
        apiComponent.memberVerificationStatusApi(request, new HttpCallBack() {
            @Override
            public void onSuccess(Object object) {
                // The cast relies on memberVerificationStatusApi handing over a
                // ValidationStatusResponse; any other object would throw a ClassCastException
                // here.
                verificationStatusListener.onComplete((ValidationStatusResponse) object);
            }

            @Override
            public void onFail(String code, String message) {
                // ErrorInfo receives the context along with the failure's code and message; the
                // message is logged only after the listener returns.
                verificationStatusListener.onFail(new ErrorInfo(code, message, context));
                logger.showLog(Logger.ERROR, "Call verification status api fail : " + message);
            }
        });
    }

    public void callVerificationApi(Map<String, String> request) {
        apiComponent.memberVerificationApi(request, new HttpCallBack() {
            @Override
            public void onSuccess(Object object) {
                // The verification and SMS code calls both answer with the plain CommonResponse
                // status and message.
                verificationListener.onComplete((CommonResponse) object);
            }

            @Override
            public void onFail(String code, String message) {
                verificationListener.onFail(new ErrorInfo(code, message, context));
                logger.showLog(Logger.ERROR, "Call verification api fail : " + message);
            }
        });
    }

    public void callSmsVerificationCodeApi(Map<String, String> request) {
        apiComponent.memberSmsVerificationCodeApi(request, new HttpCallBack() {
            @Override
            public void onSuccess(Object object) {
                smsVerificationCodeListener.onComplete((CommonResponse) object);
            }

            @Override
            public void onFail(String code, String message) {
                smsVerificationCodeListener.onFail(new ErrorInfo(code, message, context));
                logger.showLog(Logger.ERROR, "Call sms verification code api fail : " + message);
            }
        });
    }
}
