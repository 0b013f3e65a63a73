package com.fenvolin.qualator.buyer.adapter;

import android.view.View;

import com.fenvolin.qualator.buyer.model.massage.MassageProduct;

/**
 * A row's order button: its tag is the row's position; the product there goes to the adapter's
 * listener.
 */
class MessageProductClickHandler implements View.OnClickListener {

    private final MessageProductAdapter adapter;

    MessageProductClickHandler(MessageProductAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        MassageProduct product = adapter.getProduct((Integer) v.getTag());
        if (adapter.listener != null && product != null) {
            adapter.listener.onOrderClick(product);
        }
    }
}
