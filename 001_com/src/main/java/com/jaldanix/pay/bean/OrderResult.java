/*
 * Gson-mapped order reply whose orderId comes from the "orderId" key; OrderTask passes it to
 * PayClient to build the payment page URL.
 */
package com.jaldanix.pay.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderResult {

    @Expose
    @SerializedName("orderId")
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
