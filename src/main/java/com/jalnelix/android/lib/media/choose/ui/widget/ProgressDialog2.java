package com.jalnelix.android.lib.media.choose.ui.widget;

import android.content.Context;

import com.jalnelix.android.lib.media.base.widget.GenerateProgressDialog;

/**
 * The download progress dialog of the picker and template pages: the generate progress dialog
 * under the names those pages call.
 */
public class ProgressDialog2 extends GenerateProgressDialog {

    public ProgressDialog2(Context context) {
        super(context);
    }

    public void updateProgress(int progress) {
        setProgress(progress);
    }

    public void setTipText(String tip) {
        showTip(tip);
    }

    public void setMessage(String tip) {
        showTip(tip);
    }
}
