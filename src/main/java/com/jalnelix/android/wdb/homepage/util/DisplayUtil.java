package com.jalnelix.android.wdb.homepage.util;

import android.content.Context;

/**
 * Sizes in dp turned into pixels.
 */
public class DisplayUtil {

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static Context getAppContext() {
        return HomeUiUtil.getAppContext();
    }
}
