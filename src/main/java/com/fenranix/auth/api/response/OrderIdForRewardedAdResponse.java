package com.fenranix.auth.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the ad server's order call for a rewarded ad: the order id, or a code and message
 * when no order was made.
 */
public class OrderIdForRewardedAdResponse {

    /**
     * Not a CommonResponse: this reply uses code and msg, not status and message.
     */
    @SerializedName("id")
    private String id;
    /**
     * Gson leaves this 0 when the reply has no code field.
     */
    @SerializedName("code")
    private int code;
    @SerializedName("msg")
    private String msg;

    public String getId() {
        return id;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
