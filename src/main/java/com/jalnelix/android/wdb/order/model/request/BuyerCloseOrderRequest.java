package com.jalnelix.android.wdb.order.model.request;

import java.io.Serializable;

/**
 * Closes (cancels) an unpaid order, with the reason the buyer chose.
 */
public class BuyerCloseOrderRequest implements Serializable {
    private String order_id;
    private String from;
    private String reason;

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }
}
