/*
 * A PopupWindow subclass that currently only passes the Context to PopupWindow's constructor.
 */
package com.jalnelix.android.wdb.order.ui.orderdetail;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * Package: com.jalnelix.android.wdb.order.ui.orderdetail
 */
public class OrderPopupWindow extends PopupWindow {

    public OrderPopupWindow(Context context) {
        super(context);
    }

    private void initPopup() {
    }
}
