/*
 * Runs a guest login, which has no external provider: signIn publishes the callback and goes
 * straight to callLoginApi. That method checks Google Play Services and builds a signed request
 * from the game id, the cached Firebase installation ID and an optional IP. It posts the request
 * through ApiComponent.loginApi behind a loading dialog. On success it saves the account and
 * session for auto login, logs analytics events, logs in to the GarriMex manager and returns an
 * Info; on failure it returns an ErrorInfo and logs out through SuperSDKManager.
 */
package com.fenranix.auth.signIn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenranix.auth.LoadingDialog;
import com.fenranix.auth.Logger;
import com.fenranix.auth.R;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.api.ApiComponent;
import com.fenranix.auth.api.response.LoginResponse;
import com.fenranix.auth.event.LogEventManager;
import com.fenranix.auth.listener.HttpCallBack;
import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.model.callback.Info;
import com.fenranix.auth.utils.DialogUtil;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.ICanUtil;
import com.fenranix.auth.utils.LocaleManager;
import com.fenranix.auth.utils.MapComponent;
import com.fenranix.auth.utils.SharedPreferencesUtils;

import net.garrimex.config.LoginConfig;

/**
 * guest sign in
 * */

public class SdkGuestSignIn implements SignIn<String, String> {

    /**
     * Created eagerly, so the constructor runs during class initialisation and captures whatever
     * SuperSDKManager.mLogger holds at that moment; a logger set later is never seen.
     */
    private static SdkGuestSignIn guest = new SdkGuestSignIn();
    private Logger logger;

    public static SdkGuestSignIn getInstance() {
        return guest;
    }

    private SdkGuestSignIn(){
        logger = SuperSDKManager.mLogger;
    }

    @Override
    public void signIn(Activity activity, final SuperSDKCallback superSDKCallback) {
        logger.showLog(Logger.VERBOSE, "Guest sign in");
        // The callback goes into the shared static field before the request starts, as well as
        // being passed down.
        SuperSDKManager.mSuperSDKCallback = superSDKCallback;
        // Guest login has no provider result, so null is passed and callLoginApi never reads it.
        callLoginApi(null, activity, superSDKCallback);
    }
    @Override
    public String getLoginResult(Intent data) {
        // Guest login starts no activity, so there is no result to parse and this always returns
        // null.
        return null;
    }

    @Override
    public void logout(Activity activity) {

    }

    @Override
    public void callLoginApi(String result, Context context, final SuperSDKCallback superSDKCallback) {
        // On a failed check the method returns before any dialog or request; the callback is
        // handed to the check rather than notified here.
        if (!ICanUtil.isGooglePlayServicesAvailable(superSDKCallback, context)) return;
        // Held final so that the success handler stores exactly the uuid that was sent.
        final String uuid = ICanUtil.firebaseInstallationID;
        MapComponent mapComponent = new MapComponent();
        mapComponent.setGameId(SuperSDKManager.gameID);
        mapComponent.setUuid(uuid);
        if (SuperSDKManager.ip != null) {
            mapComponent.setIp(SuperSDKManager.ip);
        }
        // The checksum hashes the map as it stands, so it must be set last; a field added after
        // this line would fall outside it.
        mapComponent.setVerify(EncryptionUtils.md5VerifyCode2(mapComponent.getMap()));

        // Shown before the request and dismissed first in both callbacks, so every server answer
        // closes it.
        LoadingDialog dialog = DialogUtil.getLoadingDialog(context, LocaleManager.getLocalizedResources(context).getString(R.string.loading));
        dialog.show();

        ApiComponent apiComponent = new ApiComponent(context, logger);
        apiComponent.loginApi(mapComponent.getMap(), new HttpCallBack() {
            @Override
            public void onSuccess(Object data) {
                dialog.dismiss();
                logger.showLog(Logger.VERBOSE, "Call guest login api success");
                LoginResponse response = (LoginResponse) data;
                // A response without info data counts as a server error with code "-3", and
                // nothing is stored.
                if (response.getInfoData() == null) {
                    superSDKCallback.onFail(new ErrorInfo("-3", LocaleManager.getLocalizedResources(context).getString(R.string.server_error), context));
                } else {
                    String responseSession = response.getResponseSession();
                    String memberAccount = response.getInfoData().getMemberAccount();

                    // These values mark a guest session with auto login enabled, keyed by the same
                    // uuid used for the request.
                    SharedPreferencesUtils preferencesUtils = new SharedPreferencesUtils(context.getApplicationContext());
                    preferencesUtils.setDecryptAccount(memberAccount);
                    preferencesUtils.setLoginType("Guest");
                    preferencesUtils.setSignInType("single");
                    preferencesUtils.setUuid(uuid);
                    preferencesUtils.setIsAutoLogin(true);
                    preferencesUtils.setSession(responseSession);

                    LogEventManager logEventManager = new LogEventManager(context);
                    logEventManager.logUserId(memberAccount);
                    logEventManager.loginEvent("Guest");
                    // Both the login and the register event fire on every successful guest
                    // sign-in.
                    logEventManager.registerEvent("Guest");

                    SuperSDKManager.instance(context).getGarriMexManager()
                            .login(getLoginConfig(memberAccount));

                    superSDKCallback.onSuccess(Info.newBuilder()
                            .setCallbackType("Guest")
                            .setSession(responseSession)
                            .setDebugWhitelist(memberAccount)
                            .build());
                }
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                dialog.dismiss();
                logger.showLog(Logger.ERROR, "Call guest login api fail : " + errorMsg);
                superSDKCallback.onFail(new ErrorInfo(errorCode, errorMsg, context));
                // The cast requires the context passed to callLoginApi to be an Activity.
                SuperSDKManager.instance(context).logout((Activity) context);
            }
        });
    }

    private LoginConfig getLoginConfig(String garrimexUserId){
        return new LoginConfig.Builder().setUserId(garrimexUserId).build();
    }
}
