package com.fenvolin.qualator.buyer.adapter;

import com.fenvolin.qualator.buyer.model.massage.MassageProduct;

/**
 * Told when a mechanic's product is chosen for an order.
 */
public interface ProductSelectListener {
    void onProductSelected(MassageProduct product);
}
