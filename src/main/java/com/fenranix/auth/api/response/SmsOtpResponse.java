package com.fenranix.auth.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the SMS code check after a login answered 800: the session of the now logged-in
 * account and its member info.
 */
public class SmsOtpResponse {

    @SerializedName("status")
    private int responseStatus;
    @SerializedName("message")
    private String responseMessage;
    @SerializedName("session")
    private String session;
    @SerializedName("info")
    private Info infoData;

    public int getResponseStatus() {
        return responseStatus;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public String getSession() {
        return session;
    }

    public Info getInfoData() {
        return infoData;
    }
}
