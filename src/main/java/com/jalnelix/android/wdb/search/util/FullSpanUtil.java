package com.jalnelix.android.wdb.search.util;

/**
 * Which rows of the two-column content results take the whole width: everything but the feed
 * cards themselves (recommended feeds 0, 61, 101 and content feeds 122 to 124).
 */
public final class FullSpanUtil {

    private FullSpanUtil() {
    }

    public static boolean isFullSpan(int viewType) {
        switch (viewType) {
            case 0:
            case 61:
            case 101:
            case 122:
            case 123:
            case 124:
                return false;
            default:
                return true;
        }
    }
}
