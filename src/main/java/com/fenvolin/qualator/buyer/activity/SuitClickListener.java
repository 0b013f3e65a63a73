package com.fenvolin.qualator.buyer.activity;

import android.view.View;

/**
 * Click on the view that MakeHouseworkOrderActivity's injector binds to onClickSuit().
 */
final class SuitClickListener implements View.OnClickListener {
    private final MakeHouseworkOrderActivity target;

    SuitClickListener(MakeHouseworkOrderActivity target) {
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        target.onClickSuit();
    }
}
