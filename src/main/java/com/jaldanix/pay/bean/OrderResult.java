/*
 * Gson model of the order reply, holding only the orderId field as a long; the payment task builds
 * the payment page URL from it.
 */
package com.jaldanix.pay.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 请求订单返回的orderId
 */
public class OrderResult {

    @SerializedName("orderId")
    @Expose
    private long orderId;

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    @Override
    public String toString() {
        return "OrderResult{" +
                "orderId=" + orderId +
                '}';
    }
}
