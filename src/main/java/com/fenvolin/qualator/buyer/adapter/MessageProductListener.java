package com.fenvolin.qualator.buyer.adapter;

import com.fenvolin.qualator.buyer.model.massage.MassageProduct;

/**
 * Told when a massage product's order button is tapped.
 */
public interface MessageProductListener {
    void onOrderClick(MassageProduct product);
}
