package com.fenvolin.payment.dialog;

import android.content.Context;

import melrelor.dialog.CardViewHolder;

/**
 * The payment pages' loading dialog: the title-and-warning loading popup of
 * {@link CardViewHolder}, under the name the payment fragments hold it by.
 */
public class LoadingDialog extends CardViewHolder {

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }
}
