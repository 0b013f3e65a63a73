package com.jalnelix.android.wdb.order.model.request;

import java.io.Serializable;

/**
 * The detail of one order, by its id or its encoded id; periodNum picks one delivery of a
 * periodic order.
 */
public class BuyerOrderDetailRequest implements Serializable {
    public String orderId;
    public String orderEncodeId;
    public Integer periodNum;
}
