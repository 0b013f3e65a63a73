package com.fenvolin.qualator.buyer.fragment;

import android.content.DialogInterface;

import com.fenvolin.qualator.buyer.model.order.Order;

/**
 * The order dialog's confirm button: confirms the order.
 */
class ConfirmClickListener implements DialogInterface.OnClickListener {
    private final OrderFragment fragment;
    private final Order order;

    ConfirmClickListener(OrderFragment fragment, Order order) {
        this.fragment = fragment;
        this.order = order;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.confirmOrder(order);
    }
}
