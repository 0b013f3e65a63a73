package com.fenvolin.payment.activity;

import android.view.View;

/**
 * The H5 cashier's back button: back in the page's history, else the exit dialog.
 */
class PayBackClickListener implements View.OnClickListener {

    private final H5PayActivity activity;

    PayBackClickListener(H5PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.payFragment != null && activity.payFragment.isAdded() && activity.payFragment.goBackIfPossible()) {
            return;
        }
        activity.showExitDialog();
    }
}
