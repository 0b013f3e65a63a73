package com.fenvolin.qualator.buyer.adapter;

import android.view.View;

import com.fenvolin.qualator.buyer.model.order.Order;

/**
 * The pay button of an order row (its tag is the row's position): hands the order to the list's onPayClick.
 */
final class OrderPayClickHandler implements View.OnClickListener {
    private final OrderAdapter adapter;

    OrderPayClickHandler(OrderAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener == null || !(v.getTag() instanceof Integer)) {
            return;
        }
        Order order = adapter.getOrder((Integer) v.getTag());
        adapter.listener.onPayClick(order);
    }
}
