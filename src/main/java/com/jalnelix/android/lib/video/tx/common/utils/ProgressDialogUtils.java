package com.jalnelix.android.lib.video.tx.common.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The editor's progress dialog: not cancelled by touches or back while its work runs.
 */
public final class ProgressDialogUtils {

    private ProgressDialogUtils() {
    }

    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
