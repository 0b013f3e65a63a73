package com.fenvolin.payment.activity;

import com.fenvolin.payment.dialog.PromptDialog;

/**
 * The exit dialog's cancel button: closes the dialog and stays in the H5 cashier.
 */
class PayCancelListener implements PromptDialog.DialogClickListener {

    private final PromptDialog exitDialog;

    PayCancelListener(H5PayActivity activity, PromptDialog exitDialog) {
        this.exitDialog = exitDialog;
    }

    @Override
    public void onClick(PromptDialog dialog) {
        exitDialog.dismiss();
    }
}
