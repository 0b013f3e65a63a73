package com.fenvolin.qualator.buyer.activity;

import android.view.View;

/**
 * Click on the view that AddressManagerActivity's injector binds to onBack().
 */
final class CancelListener implements View.OnClickListener {
    private final AddressManagerActivity target;

    CancelListener(AddressManagerActivity target) {
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        target.onBack();
    }
}
