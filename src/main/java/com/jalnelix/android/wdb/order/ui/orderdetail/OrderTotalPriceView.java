package com.jalnelix.android.wdb.order.ui.orderdetail;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The total row of the price detail: a name and the amount. The older detail view fills it through setData; it shows as the NewStyle row.
 */
public class OrderTotalPriceView extends OrderTotalPriceViewNewStyle {
    public OrderTotalPriceView(Context context) {
        super(context);
    }

    public OrderTotalPriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(String left, String right) {
        setPriceTexts(left, right);
    }
}
