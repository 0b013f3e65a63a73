package com.jalnelix.android.wdb.order.model.response.detail;

import com.jalnelix.android.wdb.order.model.response.BuyerOrderResponse;

/**
 * A button at the bottom of an order's detail; it carries the same fields and type codes as the
 * buttons of the order list, plus whether it is the highlighted one (highLight 1).
 */
public class OrderButton extends BuyerOrderResponse.OrderButton {
    public int highLight;
}
