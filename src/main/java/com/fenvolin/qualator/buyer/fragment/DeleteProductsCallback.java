package com.fenvolin.qualator.buyer.fragment;

import android.view.View;

import com.fenvolin.qualator.buyer.model.ProductInfo;

import java.util.ArrayList;

/**
 * The delete dialog's confirm button: uncollects the chosen goods (action 1).
 */
final class DeleteProductsCallback implements View.OnClickListener {
    private final ProductCollectFragment fragment;
    private final ArrayList<ProductInfo> products;

    DeleteProductsCallback(ProductCollectFragment fragment, ArrayList<ProductInfo> products) {
        this.fragment = fragment;
        this.products = products;
    }

    @Override
    public void onClick(View v) {
        fragment.submitProducts(products, 1);
    }
}
