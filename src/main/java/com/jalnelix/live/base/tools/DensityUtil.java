package com.jalnelix.live.base.tools;

import android.content.Context;

/**
 * Turns dp into pixels for the live screens.
 */
public final class DensityUtil {
    private DensityUtil() {
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
