package com.fenvolin.qualator.buyer.request;

import java.io.Serializable;

/**
 * A placed service order as its reply gives it: the order's id and the page that pays it.
 */
public class PayInfo implements Serializable {

    private String orderId;
    private String payUrl;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }
}
