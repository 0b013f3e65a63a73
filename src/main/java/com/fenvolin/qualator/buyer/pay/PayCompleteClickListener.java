package com.fenvolin.qualator.buyer.pay;

import android.view.View;

/**
 * "Done" on the pay result page: leaves it the way back does, sending "pay_success" first.
 */
class PayCompleteClickListener implements View.OnClickListener {

    private final PayResultActivity activity;

    PayCompleteClickListener(PayResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
