/*
 * Stand-in for the LINE login SDK (com.linecorp.linesdk), which no registry here serves. Only the
 * members SdkLineSignIn calls exist. Its login "screen" is LineLoginActivity, which has no LINE
 * account to offer and returns a cancelled result; whoever plays LINE (a test) builds the result
 * Intent itself with LineLoginApi.putLoginResult, and getLoginResultFromIntent reads it back.
 */
package com.linecorp.linesdk.api;

import android.content.Context;

public class LineApiClientBuilder {
    private final String channelId;

    public LineApiClientBuilder(Context context, String channelId) {
        this.channelId = channelId;
    }

    public LineApiClient build() {
        return new LineApiClient(channelId);
    }
}
