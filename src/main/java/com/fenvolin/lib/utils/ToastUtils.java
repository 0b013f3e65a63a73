package com.fenvolin.lib.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalnelix.androd.lib.toast.ToastManager;

/**
 * Short messages to the user; the default length goes through the app's {@link ToastManager}.
 */
public class ToastUtils {

    public static void show(Context context, CharSequence text) {
        ToastManager.appDefaultToast(context, text);
    }

    public static void show(Context context, CharSequence text, int duration) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Toast.makeText(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                text, duration).show();
    }
}
