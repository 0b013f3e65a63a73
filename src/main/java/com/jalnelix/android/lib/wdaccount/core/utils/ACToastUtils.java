/*
 * Shows long toasts through the app toast manager, skips null or empty text, and falls back to the
 * platform Toast if that manager throws.
 */
package com.jalnelix.android.lib.wdaccount.core.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalnelix.androd.lib.toast.ToastManager;

/**
 * toast utils
 */
public class ACToastUtils {

    private ACToastUtils() {
    }

    public static void show(Context context, int resId) {
        // Empty text from the resource is filtered by the three-argument overload.
        show(context, context.getResources().getText(resId), Toast.LENGTH_LONG);
    }

    public static void show(Context context, CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        show(context, text, Toast.LENGTH_LONG);
    }

    public static void show(Context context, CharSequence text, int duration) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        try {
            // The duration reaches only the fallback toast, because this call takes none.
            ToastManager.appDefaultToast(context, text.toString());
        } catch (Exception e) {
            Toast.makeText(context, text, duration).show();
        }
    }
}
