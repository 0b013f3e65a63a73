package com.jalnelix.android.lib.video.tx.edit.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * A confirm dialog that survives rotation: title, message, a confirm button and, unless it is a
 * single-button dialog, a cancel button. Each button closes it and tells the callback.
 */
public class TCConfirmDialog extends DialogFragment {

    public interface ConfirmCallback {
        void onConfirm();

        void onCancel();
    }

    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_SINGLE = "single";
    private static final String KEY_CONFIRM = "confirm";
    private static final String KEY_CANCEL = "cancel";

    private ConfirmCallback confirmCallback;

    public static TCConfirmDialog newInstance(String title, String message, boolean singleButton, String confirmText, String cancelText) {
        TCConfirmDialog dialog = new TCConfirmDialog();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_MESSAGE, message);
        args.putBoolean(KEY_SINGLE, singleButton);
        args.putString(KEY_CONFIRM, confirmText);
        args.putString(KEY_CANCEL, cancelText);
        dialog.setArguments(args);
        return dialog;
    }

    public void setConfirmCallback(ConfirmCallback confirmCallback) {
        this.confirmCallback = confirmCallback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(args.getString(KEY_TITLE))
                .setMessage(args.getString(KEY_MESSAGE))
                .setPositiveButton(args.getString(KEY_CONFIRM), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (confirmCallback != null) {
                            confirmCallback.onConfirm();
                        }
                    }
                });
        if (!args.getBoolean(KEY_SINGLE)) {
            builder.setNegativeButton(args.getString(KEY_CANCEL), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (confirmCallback != null) {
                        confirmCallback.onCancel();
                    }
                }
            });
        }
        return builder.create();
    }
}
