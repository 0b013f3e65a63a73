package com.jalnelix.android.wdb.business.ui;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.design.widget.dialog.LoadingDialog;

/** The "working..." dialog of the business screens; showMessage shows it with the given line. */
public class ProcessDialog extends LoadingDialog {
    public ProcessDialog(Context context) {
        super(context);
    }

    /** Shows the dialog with message; an empty message keeps the default "加载中...". */
    public void showMessage(CharSequence message) {
        if (!TextUtils.isEmpty(message)) {
            setMessage(message);
        }
        if (!isShowing()) {
            show();
        }
    }
}
