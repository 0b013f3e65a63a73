package com.jalnelix.android.lib.video.tx.common.utils;

import android.content.Context;

/**
 * dp to px, rounded to the nearest pixel.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
