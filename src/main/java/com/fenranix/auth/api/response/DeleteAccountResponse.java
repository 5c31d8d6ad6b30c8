package com.fenranix.auth.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the delete-account call.
 */
public class DeleteAccountResponse {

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
