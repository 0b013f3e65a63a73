package com.fenvolin.payment.activity;

import android.view.View;

/**
 * The H5 cashier's close button: asks before leaving.
 */
class PayCloseClickListener implements View.OnClickListener {

    private final H5PayActivity activity;

    PayCloseClickListener(H5PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showExitDialog();
    }
}
