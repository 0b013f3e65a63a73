package com.fenvolin.qualator.buyer.activity;

import android.view.View;

/**
 * Click on the view that ManicuristEvaluationActivity's injector binds to makeOrder().
 */
final class ManicuristOrderClickListener implements View.OnClickListener {
    private final ManicuristEvaluationActivity target;

    ManicuristOrderClickListener(ManicuristEvaluationActivity target) {
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        target.makeOrder();
    }
}
