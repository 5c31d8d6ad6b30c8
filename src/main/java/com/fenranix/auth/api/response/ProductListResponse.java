package com.fenranix.auth.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the product list call.
 */
public class ProductListResponse extends CommonResponse {

    /**
     * Null when the reply has no data field.
     */
    @SerializedName("data")
    private List<ProductItem> productItemList;

    public List<ProductItem> getProductItemList() {
        return productItemList;
    }
}
