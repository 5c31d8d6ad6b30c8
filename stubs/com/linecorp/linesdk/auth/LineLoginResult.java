/*
 * Stand-in for the LINE login SDK (com.linecorp.linesdk), which no registry here serves. Only the
 * members SdkLineSignIn calls exist. Its login "screen" is LineLoginActivity, which has no LINE
 * account to offer and returns a cancelled result; whoever plays LINE (a test) builds the result
 * Intent itself with LineLoginApi.putLoginResult, and getLoginResultFromIntent reads it back.
 */
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

import java.io.Serializable;

/** A cancelled login carries neither profile nor credential. */
public class LineLoginResult implements Serializable {
    private final LineProfile lineProfile;
    private final LineCredential lineCredential;

    public LineLoginResult(LineProfile lineProfile, LineCredential lineCredential) {
        this.lineProfile = lineProfile;
        this.lineCredential = lineCredential;
    }

    public LineProfile getLineProfile() {
        return lineProfile;
    }

    public LineCredential getLineCredential() {
        return lineCredential;
    }
}
