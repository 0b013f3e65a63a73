package com.fenvolin.qualator.buyer.dialog;

import android.content.Context;

/**
 * The buyer app's progress dialog for longer work (albums, settings, profile updates).
 */
public class BuyerDialog extends LoadingDialog {

    public BuyerDialog(Context context) {
        super(context);
    }

    public void showLoading(CharSequence message) {
        showMessage(message);
    }
}
