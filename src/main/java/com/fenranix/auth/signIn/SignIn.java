package com.fenranix.auth.signIn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenranix.auth.listener.SuperSDKCallback;

/**
 * One login provider used by the single sign-in entry points of SuperSDKManager.
 *
 * @param <T> what the provider hands to the login API (a token, an account, a result)
 * @param <R> what the provider returns from its login screen's result Intent
 */
public interface SignIn<T, R> {

    /**
     * Starts the provider's login; providers with their own screen answer through the host's
     * onActivityResult.
     */
    void signIn(Activity activity, SuperSDKCallback superSDKCallback);

    /**
     * For Facebook this is the CallbackManager that takes the activity result, not a login result.
     */
    R getLoginResult(Intent data);

    void logout(Activity activity);

    /**
     * Sends the provider's id and token to the login API and reports the result to the callback.
     */
    void callLoginApi(T result, Context context, SuperSDKCallback superSDKCallback);
}
