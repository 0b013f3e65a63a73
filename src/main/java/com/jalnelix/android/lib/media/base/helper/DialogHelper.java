package com.jalnelix.android.lib.media.base.helper;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The waiting dialogs of the media screens: a spinner with a short message, not yet shown.
 */
public class DialogHelper {

    public static ProgressDialog createDialog(Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("请稍候...");
        return dialog;
    }

    public static ProgressDialog createProgressDialog(Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(100);
        dialog.setCancelable(false);
        return dialog;
    }
}
