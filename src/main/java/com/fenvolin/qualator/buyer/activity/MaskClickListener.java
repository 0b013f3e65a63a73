package com.fenvolin.qualator.buyer.activity;

import android.view.View;

/**
 * Click on the view that AddAddressActivity's injector binds to onBack().
 */
final class MaskClickListener implements View.OnClickListener {
    private final AddAddressActivity target;

    MaskClickListener(AddAddressActivity target) {
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        target.onBack();
    }
}
