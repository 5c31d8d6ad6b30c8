/*
 * Stand-in for the LINE login SDK (com.linecorp.linesdk), which no registry here serves. Only the
 * members SdkLineSignIn calls exist. Its login "screen" is LineLoginActivity, which has no LINE
 * account to offer and returns a cancelled result; whoever plays LINE (a test) builds the result
 * Intent itself with LineLoginApi.putLoginResult, and getLoginResultFromIntent reads it back.
 */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

public class LineLoginApi {
    private static final String EXTRA_LOGIN_RESULT = "line_login_result";

    private LineLoginApi() {
    }

    /** The Intent of the login screen, to be started for a result. */
    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        // Channel id and params are ignored here, unlike the SDK, which hands them to its login
        // flow.
        return new Intent(context, LineLoginActivity.class);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        LineLoginResult result = data == null ? null : (LineLoginResult) data.getSerializableExtra(EXTRA_LOGIN_RESULT);
        return result == null ? new LineLoginResult(null, null) : result;
    }

    /** Puts a login result into the Intent the login screen returns. */
    public static Intent putLoginResult(Intent data, LineLoginResult result) {
        return data.putExtra(EXTRA_LOGIN_RESULT, result);
    }
}
