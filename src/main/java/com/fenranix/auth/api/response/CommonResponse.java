package com.fenranix.auth.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the calls that return only a status and a message (send sid, member verification, SMS code);
 * the other replies add their payload to it.
 */
public class CommonResponse {

    /**
     * Gson leaves this 0 when the reply has no status field.
     */
    @SerializedName("status")
    private int responseStatus;
    @SerializedName("message")
    private String responseMessage;

    public int getResponseStatus() {
        return responseStatus;
    }

    public String getResponseMessage() {
        return responseMessage;
    }
}
