package com.fenranix.auth.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of login, auto-login and regbind: status 0 (logged in) or 800 (an SMS code is needed,
 * info names the account), the session and the member info.
 */
public class LoginResponse {

    @SerializedName("status")
    private int responseStatus;
    @SerializedName("message")
    private String responseMessage;
    @SerializedName("session")
    private String responseSession;
    @SerializedName("info")
    private Info infoData;

    public int getResponseStatus() {
        return responseStatus;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public String getResponseSession() {
        return responseSession;
    }

    public Info getInfoData() {
        return infoData;
    }
}
