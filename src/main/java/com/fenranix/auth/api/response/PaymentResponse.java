package com.fenranix.auth.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the payment list call. A null list means Google Play only.
 */
public class PaymentResponse {

    @SerializedName("status")
    private int responseStatus;
    @SerializedName("message")
    private String responseMessage;
    @SerializedName("data")
    private List<PaymentItem> paymentList;

    public int getResponseStatus() {
        return responseStatus;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public List<PaymentItem> getPaymentList() {
        return paymentList;
    }
}
