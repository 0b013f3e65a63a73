package com.jalnelix.android.lib.raisewidget.util;

import android.content.Context;

/**
 * Turns dp into pixels for the widget's views.
 */
public final class DensityUtil {
    private DensityUtil() {
    }

    public static float dipToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
