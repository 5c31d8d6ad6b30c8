/*
 * Signs a user in with a Google account and exchanges its id token for a game session. signIn
 * launches the Google sign-in screen for a result, getLoginResult parses the Intent returned to
 * the host, and callLoginApi takes the signed-in account. callLoginApi sends a signed request to
 * the login API. Whether the server answers with a session directly or after an SMS code step, it
 * saves the same Google values to shared preferences, logs analytics events, logs in to GarriMex
 * and reports an Info to the callback.
 */
package com.fenranix.auth.signIn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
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
import com.fenranix.auth.utils.JsonComponent;
import com.fenranix.auth.utils.LocaleManager;
import com.fenranix.auth.utils.MapComponent;
import com.fenranix.auth.utils.SharedPreferencesUtils;

import net.garrimex.config.LoginConfig;

public class SdkGoogleSignIn implements SignIn<GoogleSignInAccount, GoogleSignInResult> {


    /**
     * Single, eagerly created instance. It keeps no sign-in client, since a new one is built on
     * each call.
     */
    private static SdkGoogleSignIn google = new SdkGoogleSignIn();
    private Logger logger = SuperSDKManager.mLogger;

    private SdkGoogleSignIn() {
    }

    public static SdkGoogleSignIn getInstance() {
        return google;
    }

    @Override
    public void signIn(Activity activity, SuperSDKCallback superSDKCallback) {
        // Request code 1001 identifies this result in the host's onActivityResult, whose Intent is
        // then passed to getLoginResult.
        activity.startActivityForResult(getGoogleSignInClient(activity).getSignInIntent(), 1001);
    }

    private GoogleSignInClient getGoogleSignInClient(Activity activity) {
        String serverClientIdValue = ICanUtil.getStringFromXml(activity, "client_id");
        // Asks for the email and for an id token issued for the server client id read from the
        // client_id string resource; callLoginApi sends that token to the login API.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestIdToken(serverClientIdValue).build();
        return GoogleSignIn.getClient(activity, gso);
    }

    @Override
    public void logout(Activity activity) {
        // Builds a fresh client with the same options. signOut and revokeAccess return tasks that
        // are not awaited, so both finish in the background after this method returns.
        GoogleSignInClient googleSignInClient = getGoogleSignInClient(activity);
        googleSignInClient.signOut();
        googleSignInClient.revokeAccess();
    }

    @Override
    public GoogleSignInResult getLoginResult(Intent data) {
        // Parses the sign-in Intent delivered for request code 1001.
        return Auth.GoogleSignInApi.getSignInResultFromIntent(data);
    }

    @Override
    public void callLoginApi(GoogleSignInAccount signInToken, Context context, SuperSDKCallback superSDKCallback) {
        // When Play services are unavailable, this returns before any request is built or dialog
        // shown; the helper receives the callback.
        if (!ICanUtil.isGooglePlayServicesAvailable(superSDKCallback, context)) {
            return;
        }

        // getGoogle Id
        final String googleId = signInToken.getId();
        // These values are final because the nested callbacks below use them after the response
        // arrives.
        final String googleIdToken = signInToken.getIdToken();
        final String gameAccount = signInToken.getEmail();

        // DeviceId
        String deviceId = ICanUtil.firebaseInstallationID;


        JsonComponent jsonComponent = new JsonComponent();
        String verify = "game_id=" + SuperSDKManager.gameID
                + "&google_id=" + googleId
                + "&google_token=" + googleIdToken
                + "&platform=G&time=" + jsonComponent.getCurrentTime()
                + SuperSDKManager.gameKey;
        String md5 = EncryptionUtils.md5(verify);
        if (logger != null) {
            logger.showLog(Logger.VERBOSE, "MD5 : " + md5);
        }

        // As in the Facebook flow, the verify code is computed from the map after all other fields
        // are set, and this map is reused by SmsOtpDialog.
        final MapComponent mapComponent = new MapComponent();
        mapComponent.setGameId(SuperSDKManager.gameID);
        mapComponent.setGoogleId(googleId);
        mapComponent.setGoogleToken(googleIdToken);
        mapComponent.setDeviceId(deviceId);
        if (SuperSDKManager.ip != null) {
            mapComponent.setIp(SuperSDKManager.ip);
        }
        mapComponent.setVerify(EncryptionUtils.md5VerifyCode2(mapComponent.getMap()));

        Resources resource = LocaleManager.getLocalizedResources(context);
        LoadingDialog dialog = DialogUtil.getLoadingDialog(context, resource.getString(R.string.loading));
        dialog.show();

        ApiComponent apiComponent = new ApiComponent(context, logger);
        apiComponent.loginApi(mapComponent.getMap(), new HttpCallBack() {
            @Override
            public void onSuccess(Object obj) {
                // The dialog is dismissed before the null-callback check, so it closes on every
                // success response.
                dialog.dismiss();
                logger.showLog(Logger.VERBOSE, "Call google login api success");
                if (superSDKCallback == null) {
                    return;
                }

                LoginResponse loginResponse = (LoginResponse) obj;
                // No info data means a server error, reported with code -3; nothing is saved.
                if (loginResponse.getInfoData() == null) {
                    ErrorInfo errorInfo = new ErrorInfo("-3", LocaleManager.getLocalizedResources(context).getString(R.string.server_error), context);
                    superSDKCallback.onFail(errorInfo);
                    return;
                }

                // SMS step: preferences are written only when the dialog's listener completes,
                // using the session from the SMS response.
                if (loginResponse.getResponseStatus() == ApiComponent.API_RESPONSE_SMS_OTP) {
                    SmsOtpDialog smsOtpDialog = new SmsOtpDialog(context, mapComponent, loginResponse.getInfoData());

                    smsOtpDialog.setSmsOtpListener(new SmsOtpListener<SmsOtpResponse>() {
                        @Override
                        public void onComplete(SmsOtpResponse smsOtpResponse) {

                            String tempSession = smsOtpResponse.getSession();
                            String tempDecryptAccount = smsOtpResponse.getInfoData().getMemberAccount();

                            // Mirrors the direct path below field for field, storing the Google
                            // id, the id token and the email as the game account.
                            SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(context.getApplicationContext());
                            sharedPreferencesUtils.setDecryptAccount(tempDecryptAccount);
                            sharedPreferencesUtils.setGoogleId(googleId);
                            sharedPreferencesUtils.setGoogleToken(googleIdToken);
                            sharedPreferencesUtils.setGameAccount(gameAccount);
                            sharedPreferencesUtils.setLoginType("Google");
                            sharedPreferencesUtils.setSignInType("single");
                            sharedPreferencesUtils.setIsAutoLogin(true);
                            sharedPreferencesUtils.setSession(tempSession);

                            LogEventManager logEventManager = new LogEventManager(context);
                            logEventManager.logUserId(tempDecryptAccount);
                            logEventManager.loginEvent("Google");
                            logEventManager.registerEvent("Google");

                            SuperSDKManager.instance(context).getGarriMexManager().login(getLoginConfig(tempDecryptAccount));

                            Info info = Info.newBuilder()
                                    .setCallbackType("Google")
                                    .setSession(tempSession)
                                    .setDebugWhitelist(tempDecryptAccount)
                                    .build();

                            superSDKCallback.onSuccess(info);

                            // The dialog is closed only after the success has been reported.
                            smsOtpDialog.dismiss();
                        }

                        @Override
                        public void onFail(ErrorInfo errorInfo) {
                            superSDKCallback.onFail(errorInfo);
                        }

                        @Override
                        public void onCancel() {
                            smsOtpDialog.dismiss();
                            // Cancelling closes the dialog and logs out; the cast requires context
                            // to be an Activity.
                            SuperSDKManager.instance(context).logout((Activity) context);
                        }
                    }).show();
                    return;
                }

                // Direct path: the session is taken from the login response.
                String tempSession = loginResponse.getResponseSession();
                String tempDecryptAccount = loginResponse.getInfoData().getMemberAccount();

                SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(context.getApplicationContext());
                sharedPreferencesUtils.setDecryptAccount(tempDecryptAccount);
                sharedPreferencesUtils.setGoogleId(googleId);
                sharedPreferencesUtils.setGoogleToken(googleIdToken);
                sharedPreferencesUtils.setGameAccount(gameAccount);
                sharedPreferencesUtils.setLoginType("Google");
                sharedPreferencesUtils.setSignInType("single");
                sharedPreferencesUtils.setIsAutoLogin(true);
                sharedPreferencesUtils.setSession(tempSession);

                LogEventManager logEventManager = new LogEventManager(context);
                logEventManager.logUserId(tempDecryptAccount);
                logEventManager.loginEvent("Google");
                logEventManager.registerEvent("Google");

                SuperSDKManager.instance(context).getGarriMexManager().login(getLoginConfig(tempDecryptAccount));

                // decryptAccount is not set, so it is null in this Info; the account is carried in
                // debugWhitelist.
                Info info = Info.newBuilder()
                        .setCallbackType("Google")
                        .setSession(tempSession)
                        .setDebugWhitelist(tempDecryptAccount)
                        .build();

                superSDKCallback.onSuccess(info);

            }

            @Override
            public void onFail(String code, String msg) {
                dialog.dismiss();
                // The login type is written before logout runs, so it reads Google during
                // SuperSDKManager.logout. The cast needs an Activity context, and the failure is
                // reported last.
                SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(context.getApplicationContext());
                sharedPreferencesUtils.setLoginType("Google");
                SuperSDKManager.instance(context).logout((Activity) context);
                logger.showLog(Logger.ERROR, "Call google login api fail : " + msg);
                ErrorInfo errorInfo = new ErrorInfo(code, msg, context);
                superSDKCallback.onFail(errorInfo);
            }
        });
    }

    private LoginConfig getLoginConfig(String userId) {
        // Builds GarriMex login settings holding only the user id, matching the helpers in the
        // Facebook flow and AutoLoginManager.
        return new LoginConfig.Builder()
                .setUserId(userId)
                .build();
    }

}
