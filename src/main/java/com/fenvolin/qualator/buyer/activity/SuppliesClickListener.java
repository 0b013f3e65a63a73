package com.fenvolin.qualator.buyer.activity;

import android.view.View;

/**
 * Click on the view that MakeHouseworkOrderActivity's injector binds to onClickSupplies().
 */
final class SuppliesClickListener implements View.OnClickListener {
    private final MakeHouseworkOrderActivity target;

    SuppliesClickListener(MakeHouseworkOrderActivity target) {
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        target.onClickSupplies();
    }
}
