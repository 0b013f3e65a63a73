package com.jalnelix.android.wdb.business.ui.internal;

import android.content.Context;

/** Screen measures of the ui widgets. */
public final class UiUtil {
    private UiUtil() {}

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
