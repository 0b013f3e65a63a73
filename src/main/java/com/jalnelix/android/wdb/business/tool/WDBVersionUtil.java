package com.jalnelix.android.wdb.business.tool;

import android.os.Build;

/** Android version checks. */
public final class WDBVersionUtil {
    private WDBVersionUtil() {}

    /** True from Lollipop (API 21) on. */
    public static boolean isAfterL() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
