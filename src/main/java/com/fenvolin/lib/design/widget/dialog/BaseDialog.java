package com.fenvolin.lib.design.widget.dialog;

import android.content.Context;

/**
 * The base of the library's dialogs: a {@link SafeDialog} (shown and dismissed only while its
 * page is alive) themed with the app's dialog theme unless given one.
 */
public class BaseDialog extends SafeDialog {

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
