package com.fenvolin.qualator.buyer.dialog;

import android.view.View;

/**
 * The common dialog's right (main) button: runs the caller's listener, then closes the dialog and
 * records the click.
 */
class RightButtonClickListener implements View.OnClickListener {

    private final CommonDialog dialog;

    RightButtonClickListener(CommonDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.clickListener != null) {
            dialog.clickListener.onClick(v);
        }
        dialog.dismissWithTracking();
    }
}
