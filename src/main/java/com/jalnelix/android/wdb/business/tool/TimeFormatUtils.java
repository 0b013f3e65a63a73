package com.jalnelix.android.wdb.business.tool;

import java.util.Locale;

/** Count-down texts. */
public final class TimeFormatUtils {
    private TimeFormatUtils() {}

    /** seconds as "HH:mm:ss" (hours may pass 24); negative counts as 0. */
    public static String formatSeconds(long seconds) {
        long s = Math.max(0, seconds);
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, (s % 3600) / 60, s % 60);
    }
}
