package com.jalnelix.android.wdb.order.ui.orderdetail;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A row of the price detail: a name and an amount, marked when it is a deduction. The older detail view fills it through setData; it shows as the NewStyle row.
 */
public class OrderExemptionView extends OrderExemptionViewNewStyle {
    public OrderExemptionView(Context context) {
        super(context);
    }

    public OrderExemptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(String left, String right, boolean isMark) {
        setTexts(left, right, isMark);
    }
}
