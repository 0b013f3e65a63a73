package com.fenvolin.qualator.buyer.fragment;

import android.content.DialogInterface;

/**
 * The order dialog's cancel button: closes the dialog and leaves the order as it is.
 */
class DialogCancelListener implements DialogInterface.OnClickListener {
    private final OrderFragment fragment;

    DialogCancelListener(OrderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
