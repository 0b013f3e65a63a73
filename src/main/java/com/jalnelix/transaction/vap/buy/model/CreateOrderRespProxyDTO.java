package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;
import java.util.List;

/**
 * Answer to an order creation: the orders made and where to pay them.
 */
public class CreateOrderRespProxyDTO implements Serializable {
    public List<String> orderIds;
    public String tradeNo;
    public String payUrl;
    public String totalPayPrice;
}
