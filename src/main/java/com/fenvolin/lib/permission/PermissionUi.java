package com.fenvolin.lib.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * The permission dialogs: the forced one tells the user where to turn a refused permission on, offers the app's
 * settings page and ends with onDismiss either way.
 */
public class PermissionUi {

    public interface OnRequestDismissListener {
        void onSetting();

        void onDismiss();
    }

    public static void showForceDialog(final Context context, String message, final OnRequestDismissListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", (dialog, which) -> {
                    listener.onSetting();
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", context.getPackageName(), null));
                    context.startActivity(intent);
                })
                .setOnDismissListener(dialog -> listener.onDismiss())
                .show();
    }
}
