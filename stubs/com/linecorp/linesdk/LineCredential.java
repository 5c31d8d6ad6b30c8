/*
 * Stand-in for the LINE login SDK (com.linecorp.linesdk), which no registry here serves. Only the
 * members SdkLineSignIn calls exist. Its login "screen" is LineLoginActivity, which has no LINE
 * account to offer and returns a cancelled result; whoever plays LINE (a test) builds the result
 * Intent itself with LineLoginApi.putLoginResult, and getLoginResultFromIntent reads it back.
 */
package com.linecorp.linesdk;

import java.io.Serializable;

public class LineCredential implements Serializable {
    private final LineAccessToken accessToken;

    public LineCredential(LineAccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public LineAccessToken getAccessToken() {
        return accessToken;
    }
}
