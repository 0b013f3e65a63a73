package com.fenvolin.qualator.buyer.widget;

import android.content.Context;

/**
 * The loading dialog under the widget package: the buyer app's loading dialog.
 */
public class LoadingDialog extends com.fenvolin.qualator.buyer.dialog.LoadingDialog {

    public LoadingDialog(Context context) {
        super(context);
    }
}
