package com.fenranix.auth.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the help-desk user tags call.
 */
public class GarriMexUserTagsResponse {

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
