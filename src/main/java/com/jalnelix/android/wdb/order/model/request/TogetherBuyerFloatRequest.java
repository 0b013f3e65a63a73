package com.jalnelix.android.wdb.order.model.request;

import java.io.Serializable;
import java.util.List;

/**
 * Asks for the "buy together" float shown over an order's detail.
 */
public class TogetherBuyerFloatRequest implements Serializable {
    public String orderId;
    public String orderEncodeId;
    public List<String> orderIds;
    public Integer periodNum;
}
