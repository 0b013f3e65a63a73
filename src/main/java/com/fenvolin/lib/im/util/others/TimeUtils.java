package com.fenvolin.lib.im.util.others;

import android.content.Context;
import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

    /**
     * Pattern shared by formatMillis and nowString, using the default locale and time zone.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private TimeUtils(){
        // Blocks instantiation, including through reflection.
        throw new AssertionError();
    }

    /**
     * Format millis to date string using given format.
     *
     * @param millis The milliseconds.
     * @return the date string
     */
    public static String format2(long millis, SimpleDateFormat sdf) {
        return sdf.format(new Date(millis));
    }

    /**
     * Format millis to date string using {@link #DATE_FORMAT}.
     *
     * @param millis The milliseconds.
     * @return the date string
     */
    public static String formatMillis(long millis) {
        return format2(millis, DATE_FORMAT);
    }

    /**
     * Return the milliseconds since January 1, 1970 UTC.
     *
     * @return the milliseconds since January 1, 1970 UTC
     */
    public static long currentMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Return the current time formatted as yyyy-MM-dd HH:mm:ss.
     *
     * @return the current time formatted as yyyy-MM-dd HH:mm:ss
     */
    public static String nowString() {
        return formatMillis(currentMillis());
    }

    /**
     * Format now to date string using given format.
     *
     * @return the date string
     */
    public static String formatNow(SimpleDateFormat sdf) {
        return format2(currentMillis(), sdf);
    }

    //////////////////////////////IM Functions ///////////////////////////////

    public static String formatTime(Context ctx, long timeStamp) {
        return formatChatTime(new Date(timeStamp));
    }

    public static boolean isWithinThreeMinutes(long time1, long time2){
        long delta = Math.abs(time1 - time2);
        // True only when the stamps are strictly under 180,000 ms (three minutes) apart.
        long ONE_MINUTE = 3 * 60 * 1000L;
        return delta < ONE_MINUTE;
    }


    private static String formatChatTime(Date date) {

        long time = date.getTime();
        String format ="";
        if (isToday(time)) {
            /**
             * 时间：
             上午：7:00~11:59
             下午：12:00~17:59
             晚上：18:00~
             凌晨：00:00~6:59

             样式1：上午/下午/晚上/凌晨+12小时制时间：如         上午 08:00
             */
            Calendar c = GregorianCalendar.getInstance();
            c.setTime(date);
            int hour = c.get(Calendar.HOUR_OF_DAY);
            // Hour buckets: 0–6 凌晨, 7–11 上午, 12–17 下午, 18–23 晚上. hh is 12-hour, so 20:30 shows as
            // 晚上 08:30; the other styles use 24-hour HH.
            if (hour > 17) { // 晚上
                format = "晚上 hh:mm";
            } else if(hour >= 0 && hour <= 6) { // 凌晨
                format = "凌晨 hh:mm";
            }else if (hour > 11 && hour <= 17) { // 下午
                format = "下午 hh:mm";
            } else { // 上午
                format = "上午 hh:mm";
            }
        } else if (isYesterday(time)) {
            /**
             * 样式2：昨天+时间：不论什么时间点只显示昨天，而不显示凌晨、上午等字眼，如    昨天  14:26
             */
            format = "昨天 HH:mm";
        } else if (isSameYear(time)) {
            /**
             * 样式3：日期+时间：同一年前，月日+时间：如          6月16日 16:26
             */
            format = "M月d日 HH:mm";
        } else {
            /**
             * 样式4：日期+时间：带年月日+时间：如       2014年6月16日  14:26
             */
            format = "yyyy年M月d日 HH:mm";
        }

        // Chinese characters are not pattern letters, so SimpleDateFormat copies them literally.
        return new SimpleDateFormat(format, Locale.CHINA).format(date);
    }

    private static boolean isToday(long time) {
        Time t = new Time();
        t.set(time);

        Time currentTime = new Time();
        currentTime.setToNow();

        // Compares calendar year and day of year in the default time zone.
        return currentTime.year == t.year && currentTime.yearDay - t.yearDay == 0;
    }

    private static boolean isSameYear(long time) {
        Time t = new Time();
        t.set(time);

        Time currentTime = new Time();
        currentTime.setToNow();

        return currentTime.year - t.year == 0;
    }

    private static boolean isYesterday(long time) {
        Time t = new Time();
        t.set(time);

        Time currentTime = new Time();
        currentTime.setToNow();

        currentTime.monthDay -= 1;
        currentTime.normalize(true);
        return currentTime.year == t.year && currentTime.yearDay == t.yearDay;
    }

    public static boolean isSameDay(long time1, long time2) {
        //两个时间戳的偏差
        long delta = Math.abs(time1 - time2);
        // Adding the zone offset turns UTC millis into local millis, so dividing by 86,400,000
        // counts local days. Example in UTC+8: 02:00 and 23:00 local on one date share a day
        // number and are 21 hours apart.
        if ((time1 + TimeZone.getDefault().getOffset(time1)) / (1000 * 60 * 60 * 24) ==
                (time2 + TimeZone.getDefault().getOffset(time2)) / (1000 * 60 * 60 * 24)
                && delta < (1000 * 60 * 60 * 24)) {
            return true;
        }
        return false;
    }

}
