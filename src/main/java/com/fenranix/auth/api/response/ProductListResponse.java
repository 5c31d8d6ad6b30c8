package com.fenranix.auth.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the product list call.
 */
public class ProductListResponse {

    @SerializedName("status")
    private int responseStatus;
    @SerializedName("message")
    private String responseMessage;
    @SerializedName("data")
    private List<ProductItem> productItemList;

    public int getResponseStatus() {
        return responseStatus;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public List<ProductItem> getProductItemList() {
        return productItemList;
    }
}
