package com.jalnelix.android.lib.media.base.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Shows a panel view at the bottom of the screen in a dialog; the callback hears when it closes.
 */
public class DialogHelper {

    public interface DialogCallback {
        void onDismiss();
    }

    public static Dialog show(Context context, View content) {
        return showWithCallback(context, content, null);
    }

    public static Dialog showWithCallback(Context context, View content, final DialogCallback callback) {
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (callback != null) {
            dialog.setOnDismissListener(d -> callback.onDismiss());
        }
        dialog.show();
        return dialog;
    }
}
