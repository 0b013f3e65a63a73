package com.jalnelix.live.base.tools;

import android.content.Context;

/**
 * The live screens' progress dialog: the design library's loading dialog.
 */
public class LoadingDialog extends com.fenvolin.lib.design.widget.dialog.LoadingDialog {
    public LoadingDialog(Context context) {
        super(context);
    }
}
