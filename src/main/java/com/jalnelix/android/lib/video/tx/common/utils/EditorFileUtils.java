package com.jalnelix.android.lib.video.tx.common.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress dialog shown while a video is generated and uploaded; the user cannot dismiss it.
 */
public class EditorFileUtils {

    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
