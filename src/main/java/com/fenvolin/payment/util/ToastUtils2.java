/*
 * Shows toasts through ToastManager.appDefaultToast. Resource strings are used instead when the
 * text is empty, or when a request error's code or description calls for the generic message. A
 * null context makes every method return without showing anything.
 */
package com.fenvolin.payment.util;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.payment.R;
import com.jalnelix.androd.lib.toast.ToastManager;
import melrelor.net2.RequestError2;

public class ToastUtils2 {
    public static void showToast(Context context, String text) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            // Empty or null text is replaced by the network-error string.
            text = context.getString(R.string.pay_network_error);
        }
        ToastManager.appDefaultToast(context, text);
    }

    public static void showToastRes(Context context, int resId) {
        if (context == null) {
            return;
        }
        ToastManager.appDefaultToast(context, context.getString(resId));
    }

    public static void showResultToast(Context context, RequestError2 e) {
        if (context == null) {
            return;
        }
        // e is read without a null check.
        if (e.isServerError()) {
            // Example: server code 5000 shows pay_internal_error even when it has a description,
            // while code 20000 with description "x" shows "x". Errors that are not server errors
            // show pay_network_error.
            if ((e.getCode() <= 10000 && e.getCode() >= 1000) || TextUtils.isEmpty(e.getDescription())) {
                //金服内部支付渠道错误码区间[1000,10000]
                ToastManager.appDefaultToast(context, context.getString(R.string.pay_internal_error));
            } else {
                ToastManager.appDefaultToast(context, e.getDescription());
            }
        } else {
            ToastManager.appDefaultToast(context, R.string.pay_network_error);
        }
    }
}
