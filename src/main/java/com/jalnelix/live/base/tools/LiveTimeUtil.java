package com.jalnelix.live.base.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Live start times: shown in the device's zone, with the China (Beijing) time beside them when the
 * device is elsewhere.
 */
public final class LiveTimeUtil {
    private static final TimeZone CHINA = TimeZone.getTimeZone("Asia/Shanghai");

    private LiveTimeUtil() {
    }

    public static String formatTime(TimeZone zone, long timeMillis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(zone);
        return format.format(new Date(timeMillis));
    }

    /** Reads a time written in the device's zone and writes it in China time; unreadable text stays as it is. */
    public static String toChinaTime(String localTime, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getDefault());
        try {
            Date date = format.parse(localTime);
            return formatTime(CHINA, date.getTime(), pattern);
        } catch (ParseException | NullPointerException e) {
            return localTime;
        }
    }

    /** True when the device's zone keeps China's offset now. */
    public static boolean isInChinaTimeZone() {
        long now = System.currentTimeMillis();
        return TimeZone.getDefault().getOffset(now) == CHINA.getOffset(now);
    }
}
