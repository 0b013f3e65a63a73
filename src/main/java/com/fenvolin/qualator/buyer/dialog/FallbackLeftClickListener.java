package com.fenvolin.qualator.buyer.dialog;

import android.app.Dialog;
import android.view.View;

/**
 * The left button of the common dialog when shown as a plain dialog: closes it.
 */
class FallbackLeftClickListener implements View.OnClickListener {

    private final Dialog dialog;

    FallbackLeftClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
