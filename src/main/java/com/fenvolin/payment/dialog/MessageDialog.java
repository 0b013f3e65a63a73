package com.fenvolin.payment.dialog;

import android.content.Context;
import android.view.View;

import com.fenvolin.payment.util.ThemeUtils;

import melrelor.dialog.NoticeDialog;

/**
 * A payment notice with a title, a message, an optional error code line under the message and
 * one button.
 */
public class MessageDialog extends NoticeDialog {

    private String message = "";
    private int code;

    public static MessageDialog create(Context context) {
        return new MessageDialog(context, ThemeUtils.getNormalDialogStyle(context.getTheme()));
    }

    public MessageDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setMessageText(String message) {
        this.message = message == null ? "" : message;
        showMessage();
    }

    public void setMessageRes(int message) {
        setMessageText(getContext().getString(message));
    }

    /** Shows "code" under the message, e.g. an error code the user can quote. */
    public void setCode(int code) {
        this.code = code;
        showMessage();
    }

    public MessageDialog setPositiveButton(int text, View.OnClickListener listener) {
        setConfirmButton(text, listener);
        return this;
    }

    private void showMessage() {
        setMessage(code > 0 ? message + "\n(" + code + ")" : message);
    }
}
