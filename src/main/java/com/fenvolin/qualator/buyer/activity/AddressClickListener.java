package com.fenvolin.qualator.buyer.activity;

import android.view.View;

/**
 * Click on the view that MakeHouseworkOrderActivity's injector binds to onClickAddress().
 */
final class AddressClickListener implements View.OnClickListener {
    private final MakeHouseworkOrderActivity target;

    AddressClickListener(MakeHouseworkOrderActivity target) {
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        target.onClickAddress();
    }
}
