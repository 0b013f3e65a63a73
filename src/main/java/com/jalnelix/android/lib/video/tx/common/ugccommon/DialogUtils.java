package com.jalnelix.android.lib.video.tx.common.ugccommon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

/**
 * Two-button dialogs of the video pages. Each button closes the dialog and then runs its listener.
 */
public class DialogUtils {

    public static AlertDialog showDialog(Context context, String title, String message, String leftText, String rightText,
                                         final View.OnClickListener leftListener, final View.OnClickListener rightListener,
                                         boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setCancelable(cancelable);
        builder.setNegativeButton(leftText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (leftListener != null) {
                    leftListener.onClick(null);
                }
            }
        });
        builder.setPositiveButton(rightText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (rightListener != null) {
                    rightListener.onClick(null);
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /** A one-button dialog: the button closes it and then runs listener. */
    public static AlertDialog show(Context context, String title, String message, final View.OnClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onClick(null);
                        }
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }
}
