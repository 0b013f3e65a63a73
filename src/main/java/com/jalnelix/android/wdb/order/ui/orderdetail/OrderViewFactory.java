/*
 * Static creators for the order detail row views, each built with only a Context. One method
 * exists for each old-style view and one for each NewStyle view, so callers can pick a style
 * without calling constructors themselves.
 */
package com.jalnelix.android.wdb.order.ui.orderdetail;

import android.content.Context;

/**
 * Package: com.jalnelix.android.wdb.order.ui.orderdetail
 */
public class OrderViewFactory {
    public static OrderExemptionView createExemptionView(Context context) {
        return new OrderExemptionView(context);
    }

    public static OrderTotalPriceView createTotalPriceView(Context context) {
        return new OrderTotalPriceView(context);
    }

    public static OrderStatusView createStatusView(Context context) {
        return new OrderStatusView(context);
    }

    public static OrderExemptionViewNewStyle createExemptionViewNewStyle(Context context) {
        return new OrderExemptionViewNewStyle(context);
    }

    public static OrderTotalPriceViewNewStyle createTotalPriceViewNewStyle(Context context) {
        return new OrderTotalPriceViewNewStyle(context);
    }

    public static OrderStatusViewNewStyle createStatusViewNewStyle(Context context) {
        return new OrderStatusViewNewStyle(context);
    }
}
