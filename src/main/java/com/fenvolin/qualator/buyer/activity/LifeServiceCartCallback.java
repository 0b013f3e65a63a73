package com.fenvolin.qualator.buyer.activity;

import android.view.View;

/**
 * Click on the view that AddAddressActivity's injector binds to pickCommunity().
 */
final class LifeServiceCartCallback implements View.OnClickListener {
    private final AddAddressActivity target;

    LifeServiceCartCallback(AddAddressActivity target) {
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        target.pickCommunity();
    }
}
