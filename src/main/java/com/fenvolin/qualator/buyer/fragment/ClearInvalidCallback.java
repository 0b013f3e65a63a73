package com.fenvolin.qualator.buyer.fragment;

import android.view.View;

import com.fenvolin.qualator.buyer.model.ProductInfo;

import java.util.ArrayList;

/**
 * The clear dialog's confirm button: uncollects the invalid goods (action 2).
 */
final class ClearInvalidCallback implements View.OnClickListener {
    private final ProductCollectFragment fragment;
    private final ArrayList<ProductInfo> products;

    ClearInvalidCallback(ProductCollectFragment fragment, ArrayList<ProductInfo> products) {
        this.fragment = fragment;
        this.products = products;
    }

    @Override
    public void onClick(View v) {
        fragment.submitProducts(products, 2);
    }
}
