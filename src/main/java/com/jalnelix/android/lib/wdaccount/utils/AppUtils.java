package com.jalnelix.android.lib.wdaccount.utils;

import android.content.Context;
import android.view.View;

/**
 * Screen size, keyboard and log for the account pages.
 */
public class AppUtils {

    public static ACLogger getLogger() {
        return ACLogger.getLogger();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void hideSoftInput(Context context, View view) {
        ACLogger.hideSoftInput(context, view);
    }

    public static void showSoftInput(Context context, View view) {
        ACLogger.showKeyboard(context, view);
    }
}
