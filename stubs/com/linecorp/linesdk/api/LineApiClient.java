/*
 * Stand-in for the LINE login SDK (com.linecorp.linesdk), which no registry here serves. Only the
 * members SdkLineSignIn calls exist. Its login "screen" is LineLoginActivity, which has no LINE
 * account to offer and returns a cancelled result; whoever plays LINE (a test) builds the result
 * Intent itself with LineLoginApi.putLoginResult, and getLoginResultFromIntent reads it back.
 */
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;

/** Talks to no LINE server: logout has nothing to revoke and a token refresh fails. */
public class LineApiClient {
    private final String channelId;

    LineApiClient(String channelId) {
        this.channelId = channelId;
    }

    public LineApiResponse<?> logout() {
        return new LineApiResponse<>(channelId);
    }

    public LineApiResponse<LineAccessToken> refreshAccessToken() {
        return new LineApiResponse<>(null);
    }
}
