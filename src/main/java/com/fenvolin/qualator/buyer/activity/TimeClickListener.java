package com.fenvolin.qualator.buyer.activity;

import android.view.View;

/**
 * Click on the view that MakeHouseworkOrderActivity's injector binds to showTimeDialog().
 */
final class TimeClickListener implements View.OnClickListener {
    private final MakeHouseworkOrderActivity target;

    TimeClickListener(MakeHouseworkOrderActivity target) {
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        target.showTimeDialog();
    }
}
