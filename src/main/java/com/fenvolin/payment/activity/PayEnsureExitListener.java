package com.fenvolin.payment.activity;

import com.fenvolin.payment.dialog.PromptDialog;

/**
 * The exit dialog's confirm button: closes the dialog and leaves the H5 cashier.
 */
class PayEnsureExitListener implements PromptDialog.DialogClickListener {

    private final H5PayActivity activity;

    PayEnsureExitListener(H5PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(PromptDialog dialog) {
        dialog.dismiss();
        activity.finish();
    }
}
