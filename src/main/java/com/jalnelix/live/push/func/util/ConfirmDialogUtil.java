package com.jalnelix.live.push.func.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A question with "cancel" and "confirm"; confirm calls the listener.
 */
public final class ConfirmDialogUtil {
    private ConfirmDialogUtil() {
    }

    public static void show(Context context, String message, DialogInterface.OnClickListener confirmListener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", confirmListener)
                .show();
    }
}
