package com.fenvolin.payment.utils;

/**
 * Toasts of the payment pages ({@link com.fenvolin.payment.util.ToastUtils}), under the name the
 * password pages use.
 */
public class ToastUtils extends com.fenvolin.payment.util.ToastUtils {
}
