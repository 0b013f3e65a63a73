package com.fenvolin.qualator.buyer.activity;

import android.view.View;

/**
 * Click on the view that AddressManagerActivity's injector binds to forwardAddAddress().
 */
final class ListClickListener implements View.OnClickListener {
    private final AddressManagerActivity target;

    ListClickListener(AddressManagerActivity target) {
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        target.forwardAddAddress();
    }
}
