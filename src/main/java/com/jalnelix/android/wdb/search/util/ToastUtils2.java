package com.jalnelix.android.wdb.search.util;

import android.content.Context;
import android.text.TextUtils;

import com.jalnelix.androd.lib.toast.ToastManager;

/**
 * Shows a short toast; an empty text shows nothing.
 */
public final class ToastUtils2 {

    private ToastUtils2() {
    }

    public static void show(Context context, String text) {
        showToast(context, text);
    }

    public static void showToast(Context context, String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        ToastManager.appDefaultToast(context, text);
    }
}
