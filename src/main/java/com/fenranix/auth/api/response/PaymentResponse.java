package com.fenranix.auth.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the payment list call. A null list means Google Play only.
 */
public class PaymentResponse extends CommonResponse {

    /**
     * Null when the reply has no data field, which callers read as Google Play only.
     */
    @SerializedName("data")
    private List<PaymentItem> paymentList;

    public List<PaymentItem> getPaymentList() {
        return paymentList;
    }
}
