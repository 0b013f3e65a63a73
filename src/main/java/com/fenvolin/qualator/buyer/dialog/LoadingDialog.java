package com.fenvolin.qualator.buyer.dialog;

import android.content.Context;

/**
 * The buyer app's loading dialog: the design library's one, with the message set and shown in one call.
 */
public class LoadingDialog extends com.fenvolin.lib.design.widget.dialog.LoadingDialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    public LoadingDialog(Context context, CharSequence message) {
        super(context, message);
    }

    public LoadingDialog(Context context, boolean cancelable) {
        super(context, cancelable);
    }

    /** Shows the dialog with this message, or updates the message when it already shows. */
    public void showMessage(CharSequence message) {
        setMessage(message);
        if (!isShowing()) {
            show();
        }
    }

    /** Shows the dialog with the message it has. */
    public void showLoading() {
        if (!isShowing()) {
            show();
        }
    }

    public void show(CharSequence message) {
        showMessage(message);
    }

    public void setLoadingText(CharSequence text) {
        setMessage(text);
    }
}
