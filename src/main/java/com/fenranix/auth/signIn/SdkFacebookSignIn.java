/*
 * Signs a user in with Facebook and exchanges the Facebook token for a game session. signIn clears
 * any earlier Facebook login and starts the read-permission login. On success it fetches the
 * user's id and email through a Graph me request, then hands them to callLoginApi. callLoginApi
 * sends a signed request to the login API, and the server either returns a session directly or
 * asks for an SMS code first. Both outcomes save the same values to shared preferences, log
 * analytics events, log in to GarriMex and report an Info to the callback.
 */
package com.fenranix.auth.signIn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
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

import java.util.Arrays;
import java.util.HashMap;

import net.garrimex.config.LoginConfig;

import org.json.JSONException;

public class SdkFacebookSignIn implements SignIn<HashMap<String, String>, CallbackManager> {

    /**
     * Single, eagerly created instance. Its callbackManager is the one passed to registerCallback
     * and the one returned by getLoginResult.
     */
    private static SdkFacebookSignIn facebook = new SdkFacebookSignIn();
    private Logger logger = SuperSDKManager.mLogger;
    private LoginManager loginManager = LoginManager.getInstance();
    private CallbackManager callbackManager = CallbackManager.Factory.create();

    private SdkFacebookSignIn() {
    }

    public static SdkFacebookSignIn getInstance() {
        return facebook;
    }

    @Override
    public void signIn(Activity activity, SuperSDKCallback superSDKCallback) {
        // Clears any cached Facebook session before a fresh login starts.
        LoginManager.getInstance().logOut();
        loginManager.logInWithReadPermissions(activity, Arrays.asList("email", "public_profile"));
        // This callback fires only when the host forwards its activity result to callbackManager,
        // which getLoginResult hands out.
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult result) {
                // The token is taken from the LoginResult, while the Graph request uses the
                // current access token. The Graph callback runs later, so callLoginApi is reached
                // only once that response arrives.
                GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                        (object, response) -> {
                            String facebookEmail = "";
                            String facebookToken = result.getAccessToken().getToken();
                            String facebookId = "";
                            // If id is missing, the exception also skips the email read, so both
                            // stay empty strings. If only email is missing, the id is kept and
                            // email stays empty. The login API is called in either case.
                            try {
                                facebookId = object.getString("id");

                                facebookEmail = object.getString("email");
                            } catch (JSONException error) {
                                error.printStackTrace();
                                logger.showLog(Logger.ERROR, "JSONException : 解析失敗 error = " + error.toString());
                            }
                            logger.showLog(Logger.VERBOSE, "Facebook id =" + facebookId + " Facebook Email =" + facebookEmail);
                            // The keys fbToken, fbId and fbEmail are the ones callLoginApi and the
                            // preference writes below read back.
                            HashMap<String, String> signInToken = new HashMap<String, String>();
                            signInToken.put("fbToken", facebookToken);
                            signInToken.put("fbId", facebookId);
                            signInToken.put("fbEmail", facebookEmail);
                            logger.showLog(Logger.VERBOSE, "Facebook login success");
                            callLoginApi(signInToken,activity,superSDKCallback);
                        });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email,picture");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                logger.showLog(Logger.ERROR, "Facebook 登入失敗 result = CANCEL");
                // Code -1 is reported for both cancel and error, so the caller cannot tell them
                // apart by code.
                superSDKCallback.onFail(new ErrorInfo("-1", "Facebook 登入失敗", activity));
            }

            @Override
            public void onError(FacebookException e) {
                superSDKCallback.onFail(new ErrorInfo("-1", "Facebook 登入失敗", activity));
                logger.showLog(Logger.ERROR, "FacebookException : 登入失敗 error = " + e.toString());
                // After an authorization error, if a token is still present, it is logged out so
                // the next signIn starts without it.
                if (e instanceof FacebookAuthorizationException && AccessToken.getCurrentAccessToken() != null) {
                    loginManager.logOut();
                    logger.showLog(Logger.VERBOSE, "Facebook error logout");
                }
            }
        });
    }

    @Override
    public void logout(Activity activity) {
        LoginManager.getInstance().logOut();
    }

    @Override
    public void callLoginApi(HashMap<String, String> signInToken, Context context, SuperSDKCallback superSDKCallback) {
        logger.showLog(Logger.VERBOSE, "Facebook call login api");

        // When Play services are unavailable, this returns before the request is built or the
        // loading dialog is shown; the helper receives the callback for that case.
        if (!ICanUtil.isGooglePlayServicesAvailable(superSDKCallback, context)) {
            return;
        }

        // DeviceId
        String deviceId = ICanUtil.firebaseInstallationID;


        MapComponent mapComponent = new MapComponent();
        mapComponent.setGameId(SuperSDKManager.gameID);
        mapComponent.setFbId(signInToken.get("fbId"));
        mapComponent.setFbToken(signInToken.get("fbToken"));
        mapComponent.setDeviceId(deviceId);
        if (SuperSDKManager.ip != null) {
            mapComponent.setIp(SuperSDKManager.ip);
        }
        // The verify code hashes the map as filled so far, so it must stay after every other
        // setter. The same mapComponent is later passed to SmsOtpDialog.
        mapComponent.setVerify(EncryptionUtils.md5VerifyCode2(mapComponent.getMap()));

        Resources resource = LocaleManager.getLocalizedResources(context);
        LoadingDialog dialog = DialogUtil.getLoadingDialog(context, resource.getString(R.string.loading));
        // Both HTTP callbacks dismiss this dialog as their first step, before any early return.
        dialog.show();

        ApiComponent apiComponent = new ApiComponent(context, logger);
        apiComponent.loginApi(mapComponent.getMap(), new HttpCallBack() {
            @Override
            public void onSuccess(Object obj) {
                logger.showLog(Logger.VERBOSE, "Call facebook login api success");
                dialog.dismiss();
                // A null callback ends the success path here, after the dialog is closed but
                // before anything is saved.
                if (superSDKCallback == null) {
                    return;
                }

                LoginResponse loginResponse = (LoginResponse) obj;
                // A response without info data is treated as a server error with code -3, and
                // nothing is saved.
                if (loginResponse.getInfoData() == null) {
                    ErrorInfo errorInfo = new ErrorInfo("-3", LocaleManager.getLocalizedResources(context).getString(R.string.server_error), context);
                    superSDKCallback.onFail(errorInfo);
                    return;
                }

                // When the server asks for an SMS code, nothing is saved yet. The dialog collects
                // the code, and its listener completes the login with the session from the SMS
                // response instead of this one.
                if (loginResponse.getResponseStatus() == ApiComponent.API_RESPONSE_SMS_OTP) {
                    SmsOtpDialog smsOtpDialog = new SmsOtpDialog(context, mapComponent, loginResponse.getInfoData());
                    smsOtpDialog.setSmsOtpListener(new SmsOtpListener<SmsOtpResponse>() {
                        @Override
                        public void onComplete(SmsOtpResponse smsOtpResponse) {
                            // Saves and reports exactly what the direct path below does, so both
                            // routes leave preferences in the same state.
                            String tempSession = smsOtpResponse.getSession();
                            String tempDecryptAccount = smsOtpResponse.getInfoData().getMemberAccount();

                            SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(context.getApplicationContext());
                            sharedPreferencesUtils.setDecryptAccount(tempDecryptAccount);
                            sharedPreferencesUtils.setFacebookId(signInToken.get("fbId"));
                            sharedPreferencesUtils.setFacebookToken(signInToken.get("fbToken"));
                            sharedPreferencesUtils.setGameAccount(signInToken.get("fbEmail"));
                            sharedPreferencesUtils.setLoginType("Facebook");
                            sharedPreferencesUtils.setSignInType("single");
                            sharedPreferencesUtils.setIsAutoLogin(true);
                            sharedPreferencesUtils.setSession(tempSession);

                            LogEventManager logEventManager = new LogEventManager(context);
                            logEventManager.logUserId(tempDecryptAccount);
                            logEventManager.loginEvent("Facebook");
                            logEventManager.registerEvent("Facebook");

                            SuperSDKManager.instance(context).getGarriMexManager().login(getLoginConfig(tempDecryptAccount));

                            Info info = Info.newBuilder()
                                    .setCallbackType("Facebook")
                                    .setSession(tempSession)
                                    .setDebugWhitelist(tempDecryptAccount)
                                    .build();

                            superSDKCallback.onSuccess(info);

                            // The dialog is closed only after the callback has been told of the
                            // success.
                            smsOtpDialog.dismiss();
                        }

                        @Override
                        public void onFail(ErrorInfo errorInfo) {
                            // The failure is passed on without closing the dialog or logging out.
                            superSDKCallback.onFail(errorInfo);
                        }

                        @Override
                        public void onCancel() {
                            smsOtpDialog.dismiss();
                            // Cancelling closes the dialog and logs out; context must be an
                            // Activity here, or the cast throws ClassCastException.
                            SuperSDKManager.instance(context).logout((Activity) context);
                        }
                    }).show();
                    return;
                }

                // Direct path: the session comes from the login response itself.
                String tempSession = loginResponse.getResponseSession();
                String tempDecryptAccount = loginResponse.getInfoData().getMemberAccount();

                SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(context.getApplicationContext());
                // Stores the account, the Facebook id, token and email, login type Facebook,
                // sign-in type single and the auto-login flag, then the session. AutoLoginManager
                // later reads the session, login type and decrypted account back from preferences.
                sharedPreferencesUtils.setDecryptAccount(tempDecryptAccount);
                sharedPreferencesUtils.setFacebookId(signInToken.get("fbId"));
                sharedPreferencesUtils.setFacebookToken(signInToken.get("fbToken"));
                sharedPreferencesUtils.setGameAccount(signInToken.get("fbEmail"));
                sharedPreferencesUtils.setLoginType("Facebook");
                sharedPreferencesUtils.setSignInType("single");
                sharedPreferencesUtils.setIsAutoLogin(true);
                sharedPreferencesUtils.setSession(tempSession);

                LogEventManager logEventManager = new LogEventManager(context);
                logEventManager.logUserId(tempDecryptAccount);
                logEventManager.loginEvent("Facebook");
                logEventManager.registerEvent("Facebook");

                SuperSDKManager.instance(context).getGarriMexManager().login(getLoginConfig(tempDecryptAccount));

                // Only the callback type, session and debugWhitelist are set. decryptAccount stays
                // null in this Info, unlike the one AutoLoginManager builds, and the account
                // travels in debugWhitelist.
                Info info = Info.newBuilder()
                        .setCallbackType("Facebook")
                        .setSession(tempSession)
                        .setDebugWhitelist(tempDecryptAccount)
                        .build();

                superSDKCallback.onSuccess(info);
            }

            @Override
            public void onFail(String code, String msg) {
                dialog.dismiss();
                logger.showLog(Logger.ERROR, "Call facebook login api fail : " + msg);
                ErrorInfo errorInfo = new ErrorInfo(code, msg, context);
                superSDKCallback.onFail(errorInfo);

                // Logout runs after the failure has been reported, and the cast requires context
                // to be an Activity.
                SuperSDKManager.instance(context).logout((Activity) context);
            }
        });
    }

    @Override
    public CallbackManager getLoginResult(Intent data) {
        return callbackManager;
    }

    private LoginConfig getLoginConfig(String userId) {
        return new LoginConfig.Builder()
                .setUserId(userId)
                .build();
    }
}
