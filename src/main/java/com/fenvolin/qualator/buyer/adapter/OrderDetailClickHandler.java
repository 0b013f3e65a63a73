package com.fenvolin.qualator.buyer.adapter;

import android.app.Activity;
import android.view.View;

import com.fenvolin.qualator.buyer.activity.OrderDetailActivity;

/**
 * A tap on an order row (its tag is the row's position): opens the order's detail page.
 */
final class OrderDetailClickHandler implements View.OnClickListener {
    private final OrderAdapter adapter;

    OrderDetailClickHandler(OrderAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof Integer && v.getContext() instanceof Activity) {
            OrderDetailActivity.launch((Activity) v.getContext(), adapter.getOrder((Integer) v.getTag()));
        }
    }
}
