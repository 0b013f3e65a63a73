package com.fenvolin.qualator.buyer.activity;

import android.view.View;

/**
 * Click on the view that MakeHouseworkOrderActivity's injector binds to makeOrder().
 */
final class MakeOrderClickListener implements View.OnClickListener {
    private final MakeHouseworkOrderActivity target;

    MakeOrderClickListener(MakeHouseworkOrderActivity target) {
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        target.makeOrder();
    }
}
