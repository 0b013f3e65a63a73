package com.fenvolin.qualator.buyer.activity;

import android.view.View;

/**
 * Click on the view that MakeHouseworkOrderActivity's injector binds to goServiceIntro().
 */
final class ServiceIntroClickListener implements View.OnClickListener {
    private final MakeHouseworkOrderActivity target;

    ServiceIntroClickListener(MakeHouseworkOrderActivity target) {
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        target.goServiceIntro();
    }
}
