package com.fenranix.auth.signIn;

import android.content.Context;
import android.content.Intent;

import com.fenranix.auth.Logger;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

/**
 * Picks the provider for a login type and hands the providers' activity results on to them.
 */
public class SignInManager {

    /**
     * Returns the provider's shared instance, or null for a type with no provider (an empty type,
     * "ICan", "wecan", ...).
     */
    public SignIn createSignIn(String loginType) {
        // A null string in a switch throws NullPointerException, so null is answered here.
        if (loginType == null) {
            return null;
        }
        // An unknown type returns null, so callers must check for null before use.
        switch (loginType) {
            case SuperSDKManager.SingleSignInType.GUEST:
                return SdkGuestSignIn.getInstance();
            case SuperSDKManager.SingleSignInType.GOOGLE:
                return SdkGoogleSignIn.getInstance();
            case SuperSDKManager.SingleSignInType.FACEBOOK:
                return SdkFacebookSignIn.getInstance();
            case SuperSDKManager.SingleSignInType.LINE:
                return SdkLineSignIn.getInstance();
            default:
                return null;
        }
    }

    /**
     * Result of the Google sign-in screen (request code 1001): a signed-in account goes to the
     * login API, anything else is a failed Google login.
     */
    public void handleGoogleSignIn(Intent data, Context context, SuperSDKCallback superSDKCallback) {
        SdkGoogleSignIn googleSignIn = SdkGoogleSignIn.getInstance();
        GoogleSignInResult result = googleSignIn.getLoginResult(data);
        // Each check covers a separate case: no result in the Intent, a failed status, or no
        // account.
        if (result != null && result.isSuccess() && result.getSignInAccount() != null) {
            SuperSDKManager.mLogger.showLog(Logger.VERBOSE, "Google login success");
            googleSignIn.callLoginApi(result.getSignInAccount(), context, superSDKCallback);
        } else {
            SuperSDKManager.mLogger.showLog(Logger.ERROR, "Google 登入失敗 result = " + (result == null ? null : result.getStatus()));
            // The fixed message is not empty, so ErrorInfo does not replace it with the localized
            // server error.
            superSDKCallback.onFail(new ErrorInfo("-1", "Google 登入失敗", context));
        }
    }

    /**
     * Result of the LINE login screen (request code 1002); callLoginApi refuses a result without
     * profile or credential.
     */
    public void handleLineSignIn(Intent data, Context context, SuperSDKCallback superSDKCallback) {
        SdkLineSignIn lineSignIn = SdkLineSignIn.getInstance();
        lineSignIn.callLoginApi(lineSignIn.getLoginResult(data), context, superSDKCallback);
    }

    /**
     * Any other result goes to Facebook's CallbackManager, which answers the callback registered by
     * SdkFacebookSignIn.signIn.
     */
    public void handleFacebookSignIn(int requestCode, int resultCode, Intent data) {
        // requestCode and resultCode are passed on unchanged together with the Intent.
        SdkFacebookSignIn.getInstance().getLoginResult(data).onActivityResult(requestCode, resultCode, data);
    }
}
