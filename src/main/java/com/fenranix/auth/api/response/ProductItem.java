package com.fenranix.auth.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * One product the game sells, as listed by the server.
 */
public class ProductItem {

    @SerializedName("product_id")
    private String productId;
    @SerializedName("product_name")
    private String productName;
    /**
     * Kept as the server's string, so no number or currency format is applied here.
     */
    @SerializedName("price")
    private String price;

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getPrice() {
        return price;
    }
}
