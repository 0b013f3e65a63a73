package com.fenvolin.qualator.buyer.dialog;

import android.view.View;

/**
 * The common dialog's left (cancel) button: closes the dialog.
 */
class LeftButtonClickListener implements View.OnClickListener {

    private final CommonDialog dialog;

    LeftButtonClickListener(CommonDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
