package com.fenranix.auth.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the SMS code check after a login answered 800: the session of the now logged-in
 * account and its member info.
 */
public class SmsOtpResponse extends CommonResponse {

    /**
     * Named session here but responseSession in LoginResponse; both map the same JSON key.
     */
    @SerializedName("session")
    private String session;
    @SerializedName("info")
    private Info infoData;

    public String getSession() {
        return session;
    }

    public Info getInfoData() {
        return infoData;
    }
}
