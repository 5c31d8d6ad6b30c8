/*
 * Signs in with LINE and exchanges the LINE identity for a game session. signIn starts the LINE
 * login activity, getLoginResult turns the returned intent into a LineLoginResult, and
 * callLoginApi sends the LINE user id and access token, signed, to the login API. If the server
 * answers with the SMS OTP status, completion waits for SmsOtpDialog. Otherwise it completes at
 * once. Either way completion stores the LINE id, token and session, fires events, logs in to the
 * GarriMex manager and returns an Info. logout and refreshAccessToken build a LINE API client from
 * the same channel id resource.
 */
package com.fenranix.auth.signIn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenranix.auth.LoadingDialog;
import com.fenranix.auth.Logger;
import com.fenranix.auth.R;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.activity.SmsOtpDialog;
import com.fenranix.auth.api.ApiComponent;
import com.fenranix.auth.api.response.LoginResponse;
import com.fenranix.auth.api.response.SmsOtpResponse;
import com.fenranix.auth.event.LogEventManager;
import com.fenranix.auth.listener.HttpCallBack;
import com.fenranix.auth.listener.SmsOtpListener;
import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.model.callback.Info;
import com.fenranix.auth.utils.DialogUtil;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.ICanUtil;
import com.fenranix.auth.utils.LocaleManager;
import com.fenranix.auth.utils.MapComponent;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.Collections;

import net.garrimex.config.LoginConfig;

/**
 * line sign in
 */

public class SdkLineSignIn implements SignIn<LineLoginResult, LineLoginResult> {
    /**
     * Created eagerly, so it captures SuperSDKManager.mLogger as it is when the class is first
     * initialised.
     */
    private static SdkLineSignIn line = new SdkLineSignIn();
    private Logger logger;

    public static SdkLineSignIn getInstance() {
        return line;
    }

    private SdkLineSignIn() {
        logger = SuperSDKManager.mLogger;
    }

    @Override
    public void signIn(Activity activity, final SuperSDKCallback superSDKCallback) {
        // Only the PROFILE scope is requested, which is enough to receive the user id that
        // callLoginApi sends.
        Intent intent = LineLoginApi.getLoginIntent(
                activity,
                ICanUtil.getStringFromXml(activity, "line_channel_id"),
                new LineAuthenticationParams.Builder()
                        .scopes(Collections.singletonList(Scope.PROFILE))
                        .build());
        // The activity's result handling must match request code 1002 to pass the returned intent
        // to getLoginResult.
        activity.startActivityForResult(intent, 1002);
    }

    @Override
    public LineLoginResult getLoginResult(Intent data) {
        return LineLoginApi.getLoginResultFromIntent(data);
    }

    @Override
    public void logout(Activity activity) {
        // The LINE client's logout runs on a fresh thread that is neither awaited nor reported, so
        // this method returns before the logout finishes.
        new Thread(() ->
                new LineApiClientBuilder(activity, ICanUtil.getStringFromXml(activity, "line_channel_id")).build().logout()).start();
    }

    @Override
    public void callLoginApi(LineLoginResult result, Context context, final SuperSDKCallback superSDKCallback) {
        LineProfile lineProfile = result.getLineProfile();
        LineCredential lineCredential = result.getLineCredential();
        // Both the profile and the credential are needed, since the id and token come from them;
        // if either is missing the call fails at once with code "-1".
        if (lineProfile != null && lineCredential != null) {
            final String lineId = lineProfile.getUserId();
            final String lineToken = lineCredential.getAccessToken().getTokenString();
            // Declared final because the SMS OTP dialog receives this same map, so it can repeat
            // the request details.
            final MapComponent mapComponent = new MapComponent();
            mapComponent.setGameId(SuperSDKManager.gameID);
            mapComponent.setLineId(lineId);
            mapComponent.setLineToken(lineToken);
            if (SuperSDKManager.ip != null) {
                mapComponent.setIp(SuperSDKManager.ip);
            }
            // The checksum covers only the fields set above, so any new field must be added before
            // this line.
            mapComponent.setVerify(EncryptionUtils.md5VerifyCode2(mapComponent.getMap()));
            final LoadingDialog dialog = DialogUtil.getLoadingDialog(context, LocaleManager.getLocalizedResources(context).getString(R.string.loading));
            dialog.show();
            ApiComponent apiComponent = new ApiComponent(context, logger);
            apiComponent.loginApi(mapComponent.getMap(), new HttpCallBack() {
                @Override
                public void onSuccess(Object data) {
                    dialog.dismiss();
                    logger.showLog(Logger.VERBOSE, "Call line login api success");
                    // With a null callback the success path stops here, after closing the loading
                    // dialog, and nothing is stored.
                    if (superSDKCallback == null) return;
                    LoginResponse response = (LoginResponse) data;
                    // Missing info data is reported as a server error with code "-3", whatever the
                    // response status.
                    if (response.getInfoData() == null) {
                        superSDKCallback.onFail(new ErrorInfo("-3", LocaleManager.getLocalizedResources(context).getString(R.string.server_error), context));
                    } else {
                        // For the SMS OTP status, login is not finished yet. The dialog gets the
                        // original request map and the server's info data, and storing state,
                        // events and the success callback all wait for its onComplete.
                        if (response.getResponseStatus() == ApiComponent.API_RESPONSE_SMS_OTP) {
                            SmsOtpDialog smsOtpDialog = new SmsOtpDialog(context, mapComponent, response.getInfoData());
                            smsOtpDialog.setSmsOtpListener(new SmsOtpListener<SmsOtpResponse>() {
                                @Override
                                public void onComplete(SmsOtpResponse response) {
                                    // In the OTP path the session and account come from the OTP
                                    // response, not from the first login response.
                                    String responseSession = response.getSession();
                                    String memberAccount = response.getInfoData().getMemberAccount();

                                    SharedPreferencesUtils preferencesUtils = new SharedPreferencesUtils(context.getApplicationContext());
                                    preferencesUtils.setDecryptAccount(memberAccount);
                                    preferencesUtils.setLineId(lineId);
                                    preferencesUtils.setLineToken(lineToken);
                                    preferencesUtils.setLoginType("Line");
                                    preferencesUtils.setSignInType("single");
                                    preferencesUtils.setIsAutoLogin(true);
                                    preferencesUtils.setSession(responseSession);

                                    LogEventManager logEventManager = new LogEventManager(context);
                                    logEventManager.logUserId(memberAccount);
                                    logEventManager.loginEvent("Line");
                                    logEventManager.registerEvent("Line");

                                    SuperSDKManager.instance(context).getGarriMexManager()
                                            .login(getLoginConfig(memberAccount));

                                    superSDKCallback.onSuccess(Info.newBuilder()
                                            .setCallbackType("Line")
                                            .setSession(responseSession)
                                            .setDebugWhitelist(memberAccount)
                                            .build());
                                    // The OTP dialog is closed only after the success callback has
                                    // run.
                                    smsOtpDialog.dismiss();
                                }

                                @Override
                                public void onFail(ErrorInfo errorInfo) {
                                    // The error is forwarded as is and the OTP dialog is not
                                    // dismissed here.
                                    superSDKCallback.onFail(errorInfo);
                                }

                                @Override
                                public void onCancel() {
                                    // Cancelling closes the dialog and logs out through
                                    // SuperSDKManager, which requires the context to be an
                                    // Activity; the callback gets no call on this path.
                                    smsOtpDialog.dismiss();
                                    SuperSDKManager.instance(context).logout((Activity) context);
                                }
                            }).show();
                        } else {
                            // Without OTP, the session comes straight from the login response and
                            // the same state is stored as in the OTP path.
                            String responseSession = response.getResponseSession();
                            String memberAccount = response.getInfoData().getMemberAccount();

                            SharedPreferencesUtils preferencesUtils = new SharedPreferencesUtils(context.getApplicationContext());
                            preferencesUtils.setDecryptAccount(memberAccount);
                            preferencesUtils.setLineId(lineId);
                            preferencesUtils.setLineToken(lineToken);
                            preferencesUtils.setLoginType("Line");
                            preferencesUtils.setSignInType("single");
                            preferencesUtils.setIsAutoLogin(true);
                            preferencesUtils.setSession(responseSession);

                            LogEventManager logEventManager = new LogEventManager(context);
                            logEventManager.logUserId(memberAccount);
                            logEventManager.loginEvent("Line");
                            logEventManager.registerEvent("Line");

                            SuperSDKManager.instance(context).getGarriMexManager()
                                    .login(getLoginConfig(memberAccount));

                            superSDKCallback.onSuccess(Info.newBuilder()
                                    .setCallbackType("Line")
                                    .setSession(responseSession)
                                    .setDebugWhitelist(memberAccount)
                                    .build());
                        }
                    }
                }

                @Override
                public void onFail(String errorCode, String errorMsg) {
                    dialog.dismiss();
                    logger.showLog(Logger.ERROR, "Call line login api fail : " + errorMsg);
                    superSDKCallback.onFail(new ErrorInfo(errorCode, errorMsg, context));
                    // Every API failure logs out, which requires the context to be an Activity.
                    SuperSDKManager.instance(context).logout((Activity) context);
                }
            });
        } else {
            // The profile is checked first, so when both are null the profile message is the one
            // reported.
            String errorMsg = lineProfile == null ? "Line profile is null !" : "Line credential is null !";
            superSDKCallback.onFail(new ErrorInfo("-1", errorMsg, context));
        }
    }

    /**
     * Returns the refreshed LINE access token string, or null when the refresh does not succeed.
     * The token is only logged and returned; it is not written to preferences.
     */
    public String refreshAccessToken(Context context) {
        String lineToken = null;
        LineApiClientBuilder apiClientBuilder = new LineApiClientBuilder(context, ICanUtil.getStringFromXml(context, "line_channel_id"));
        if (apiClientBuilder.build().refreshAccessToken().isSuccess()) {
            lineToken = apiClientBuilder.build().refreshAccessToken().getResponseData().getTokenString();
        }
        logger.showLog(Logger.VERBOSE, "Refresh line access token success : " + lineToken);
        return lineToken;
    }

    /**
     * The GarriMex user id is the server's member account, not the LINE user id.
     */
    private LoginConfig getLoginConfig(String garriMexUserId) {
        return new LoginConfig.Builder().setUserId(garriMexUserId).build();
    }

}
