/*
 * Gson fills status and message from the JSON keys of the same names; a missing key leaves 0 or
 * null.
 */
package com.fenranix.auth.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the payment verify call.
 */
public class GetData {

    @SerializedName("status")
    private int status;
    @SerializedName("message")
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
