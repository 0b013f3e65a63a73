package com.jalnelix.android.wdb.business.ui.util;

import android.content.Context;

/** dp to pixel conversion of the ui widgets. */
public final class ScreenUtils {
    private ScreenUtils() {}

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
