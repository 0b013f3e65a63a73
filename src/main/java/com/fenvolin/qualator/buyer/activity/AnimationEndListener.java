package com.fenvolin.qualator.buyer.activity;

import android.view.View;

/**
 * Click on the view that AddAddressActivity's injector binds to addAddress().
 */
final class AnimationEndListener implements View.OnClickListener {
    private final AddAddressActivity target;

    AnimationEndListener(AddAddressActivity target) {
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        target.addAddress();
    }
}
