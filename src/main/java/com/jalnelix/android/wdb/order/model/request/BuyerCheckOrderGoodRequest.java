package com.jalnelix.android.wdb.order.model.request;

import java.io.Serializable;

/**
 * Asks which goods of an order can still be bought again.
 */
public class BuyerCheckOrderGoodRequest implements Serializable {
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
