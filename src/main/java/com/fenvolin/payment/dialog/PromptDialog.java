package com.fenvolin.payment.dialog;

import android.content.Context;

import com.fenvolin.payment.util.ThemeUtils;

/**
 * The payment pages' alert ({@link melrelor.dialog.PromptDialog}: a message and up to two
 * buttons), whose button listeners are handed this dialog. The primary button is the positive
 * one, the secondary the negative one.
 */
public class PromptDialog extends melrelor.dialog.PromptDialog {

    public static PromptDialog create(Context context) {
        return new PromptDialog(context, ThemeUtils.getNormalDialogStyle(context.getTheme()));
    }

    public PromptDialog(Context context, int theme) {
        super(context, theme);
    }

    public PromptDialog setPrimaryButton(int text, DialogClickListener listener) {
        setPositiveButton(text, listener);
        return this;
    }

    public PromptDialog setSecondaryButton(int text, DialogClickListener listener) {
        setNegativeButton(text, listener);
        return this;
    }

    /** Told which payment dialog's button was pressed. */
    public interface DialogClickListener extends melrelor.dialog.PromptDialog.ClickListener {

        void onClick(PromptDialog dialog);

        @Override
        default void onClick(melrelor.dialog.PromptDialog dialog) {
            if (dialog instanceof PromptDialog) {
                onClick((PromptDialog) dialog);
            } else {
                dialog.dismiss();
            }
        }
    }
}
