package com.fenvolin.qualator.buyer.adapter;

import android.view.View;

import com.fenvolin.qualator.buyer.model.order.Order;

/**
 * The cancel view of an order row (its tag is the row's position): asks the list to confirm the cancel.
 */
final class OrderCancelClickHandler implements View.OnClickListener {
    private final OrderAdapter adapter;

    OrderCancelClickHandler(OrderAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener == null || !(v.getTag() instanceof Integer)) {
            return;
        }
        Order order = adapter.getOrder((Integer) v.getTag());
        adapter.listener.onConfirmClick(order);
    }
}
