package com.fenvolin.qualator.buyer.dialog;

import android.app.Dialog;
import android.view.View;

/**
 * The right button of the common dialog when shown as a plain dialog: runs the caller's listener and
 * closes it.
 */
class FallbackRightClickListener implements View.OnClickListener {

    private final CommonDialog owner;
    private final Dialog dialog;

    FallbackRightClickListener(CommonDialog owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (owner.clickListener != null) {
            owner.clickListener.onClick(v);
        }
        dialog.dismiss();
    }
}
