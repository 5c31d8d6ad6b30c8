package com.fenranix.auth.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the announcement list call.
 */
public class AnnouncementResponse {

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
