package com.jalnelix.android.wdb.my.util;

/** Counts for display in the followed-shop lists; the app's NumberFormatUtil does the work. */
public final class NumberFormatUtil {
    private NumberFormatUtil() {
    }

    public static String formatCount(long count) {
        return com.jalnelix.android.wdb.search.util.NumberFormatUtil.formatCount(count);
    }
}
