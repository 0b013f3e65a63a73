package com.jalnelix.android.wdb.order.model.response;

import java.io.Serializable;

/**
 * The answer to extending the receipt deadline: the order as it now stands and a message.
 */
public class OrderDelayResponse implements Serializable {
    public String message;
    public String contract_phone;
    private String comment_url;
    private BuyerOrderResponse order;

    public String getComment_url() {
        return comment_url;
    }

    public void setComment_url(String comment_url) {
        this.comment_url = comment_url;
    }

    /**
     * The order as it stands after the operation, to be merged into the shown card.
     */
    public BuyerOrderResponse getOrder() {
        return order;
    }

    public void setOrder(BuyerOrderResponse order) {
        this.order = order;
    }
}
