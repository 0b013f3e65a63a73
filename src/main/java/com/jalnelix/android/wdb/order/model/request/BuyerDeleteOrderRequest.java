package com.jalnelix.android.wdb.order.model.request;

import java.io.Serializable;

/**
 * Deletes a finished order from the buyer's list.
 */
public class BuyerDeleteOrderRequest implements Serializable {
    private String order_id;
    private String from;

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
