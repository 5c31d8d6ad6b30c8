package com.fenranix.auth.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of login, auto-login and regbind: status 0 (logged in) or 800 (an SMS code is needed,
 * info names the account), the session and the member info.
 */
public class LoginResponse extends CommonResponse {

    @SerializedName("session")
    private String responseSession;
    /**
     * On status 800 this names the account the SMS code is for.
     */
    @SerializedName("info")
    private Info infoData;

    public String getResponseSession() {
        return responseSession;
    }

    public Info getInfoData() {
        return infoData;
    }
}
