package com.fenvolin.payment.widget;

import android.content.Context;

import com.fenvolin.payment.dialog.PromptDialog;
import com.fenvolin.payment.util.ThemeUtils;

/**
 * The H5 cashier's confirm dialog: a title and two buttons, as a payment prompt.
 */
public class PayDialog extends PromptDialog {

    public static PayDialog create(Context context) {
        return new PayDialog(context, ThemeUtils.getNormalDialogStyle(context.getTheme()));
    }

    public PayDialog(Context context, int theme) {
        super(context, theme);
    }
}
