package com.fenvolin.qualator.buyer.activity;

import android.view.View;

/**
 * Click on the view that MassageActivity's injector binds to onBack().
 */
final class MassageBackClickListener implements View.OnClickListener {
    private final MassageActivity target;

    MassageBackClickListener(MassageActivity target) {
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        target.onBack();
    }
}
