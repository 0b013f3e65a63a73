package com.jalnelix.android.lib.video.tx.common.utils;

import java.util.Locale;

/**
 * A duration in ms as seconds with one decimal, e.g. 15300 gives "15.3".
 */
public class TimeUtils {

    public static String formatDuration(long durationMs) {
        return String.format(Locale.US, "%.1f", durationMs / 1000f);
    }
}
