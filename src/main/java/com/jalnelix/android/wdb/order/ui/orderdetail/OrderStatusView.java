package com.jalnelix.android.wdb.order.ui.orderdetail;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A stage of a presale order's payment, marked when it is the current one. The older detail view fills it through setData; it shows as the NewStyle row.
 */
public class OrderStatusView extends OrderStatusViewNewStyle {
    public OrderStatusView(Context context) {
        super(context);
    }

    public OrderStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(String status, boolean isChoose) {
        setStatus(status, isChoose);
    }
}
