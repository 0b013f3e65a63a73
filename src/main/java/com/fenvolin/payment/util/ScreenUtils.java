package com.fenvolin.payment.util;

import android.content.Context;

/**
 * Screen sizes for the payment dialogs.
 */
public class ScreenUtils {

    /** Width of the screen in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
