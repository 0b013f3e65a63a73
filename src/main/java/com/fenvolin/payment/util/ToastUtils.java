package com.fenvolin.payment.util;

import android.content.Context;

import com.fenvolin.payment.net.error.NetError;

/**
 * Toasts of the payment pages, by text or string resource, on top of {@link ToastUtils2}.
 * An empty text falls back to the generic network-error message.
 */
public class ToastUtils extends ToastUtils2 {

    public static void show(Context context, String text) {
        showToast(context, text);
    }

    public static void show(Context context, int resId) {
        showToastRes(context, resId);
    }

    /** The text as the payment pages' toast, which has one length: the duration asked for is not kept. */
    public static void showToast(Context context, String text, int duration) {
        showToast(context, text);
    }

    public static void showToast(Context context, int resId) {
        showToastRes(context, resId);
    }

    public static void showText(Context context, String text) {
        showToast(context, text);
    }

    public static void showTextRes(Context context, int resId) {
        showToastRes(context, resId);
    }

    /** The failed request's message. */
    public static void show(Context context, NetError error) {
        showToast(context, error.getMessage());
    }

    public static void showToast(Context context, NetError error) {
        show(context, error);
    }

    public static void showFailure(Context context, NetError error) {
        show(context, error);
    }

    public static void show(Context context, melrelor.net2.RequestError2 error) {
        showToast(context, error.getErrorMessage());
    }

    public static void showErrorToast(Context context, melrelor.net2.RequestError2 error) {
        showToast(context, error.getErrorMessage());
    }
}
