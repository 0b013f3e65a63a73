package com.jalnelix.android.wdb.my.util;

/**
 * Counts for display, as the app's NumberFormatUtil shows them: up to 9999 as they are, above
 * that in 万 (12345 as "1.2万").
 */
public final class CountFormatUtil {
    private CountFormatUtil() {
    }

    public static String formatCount(long count) {
        return com.jalnelix.android.wdb.search.util.NumberFormatUtil.formatCount(count);
    }
}
