package com.jalnelix.android.wdb.order.model.request;

import java.io.Serializable;

/**
 * One page of the orders that wait for the buyer's comment.
 */
public class EvaluatedBuyerOrderRequest implements Serializable {
    public int pageNum;
    public int pageSize;
}
