/*
 * Stand-in for the UniSDK framework's order (see SdkBase): the product, the game's order id, the
 * per-channel product ids and the status the channel sets.
 */
package com.netease.ntunisdk.base;

import java.util.HashMap;
import java.util.Map;

public class OrderInfo {
    private final String productId;
    private final String orderId;
    private final Map<String, String> sdkPids = new HashMap<>();
    private int orderStatus;

    public OrderInfo(String productId, String orderId) {
        this.productId = productId;
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getOrderId() {
        return orderId;
    }

    /** Channel name to that channel's product id. */
    public Map getSdkPids() {
        return sdkPids;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }
}
