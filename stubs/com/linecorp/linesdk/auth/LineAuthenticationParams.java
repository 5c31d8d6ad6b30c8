/*
 * Stand-in for the LINE login SDK (com.linecorp.linesdk), which no registry here serves. Only the
 * members SdkLineSignIn calls exist. Its login "screen" is LineLoginActivity, which has no LINE
 * account to offer and returns a cancelled result; whoever plays LINE (a test) builds the result
 * Intent itself with LineLoginApi.putLoginResult, and getLoginResultFromIntent reads it back.
 */
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.Scope;

import java.util.Collections;
import java.util.List;

public class LineAuthenticationParams {
    private final List<Scope> scopes;

    private LineAuthenticationParams(List<Scope> scopes) {
        this.scopes = scopes;
    }

    public static class Builder {
        private List<Scope> scopes = Collections.emptyList();

        public Builder scopes(List<Scope> scopes) {
            this.scopes = scopes;
            return this;
        }

        public LineAuthenticationParams build() {
            return new LineAuthenticationParams(scopes);
        }
    }
}
