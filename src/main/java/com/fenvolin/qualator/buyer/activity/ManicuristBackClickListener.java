package com.fenvolin.qualator.buyer.activity;

import android.view.View;

/**
 * Click on the view that ManicuristEvaluationActivity's injector binds to onBack().
 */
final class ManicuristBackClickListener implements View.OnClickListener {
    private final ManicuristEvaluationActivity target;

    ManicuristBackClickListener(ManicuristEvaluationActivity target) {
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        target.onBack();
    }
}
