package com.fenvolin.qualator.buyer.adapter;

import android.view.View;

import com.fenvolin.qualator.buyer.model.massage.MassageProduct;

/**
 * A row's order button: its tag is the row's position; the product there goes to the adapter's
 * listener.
 */
class MechanicProductClickHandler implements View.OnClickListener {

    private final MechanicProductAdapter adapter;

    MechanicProductClickHandler(MechanicProductAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        MassageProduct product = adapter.getProduct((Integer) v.getTag());
        if (adapter.listener != null && product != null) {
            adapter.listener.onProductSelected(product);
        }
    }
}
