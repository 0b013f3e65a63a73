/*
 * Turns millisecond timestamps into display strings for chat lists and message pages, picking a
 * pattern by how far the time lies from now. The label methods wrap the timestamp in a Date and
 * test isToday, isYesterday, isWithinWeek and isSameYear in that order. They then format with a
 * new Locale.CHINA SimpleDateFormat. Each check reads the current clock on its own, in the default
 * time zone. DATE_TIME_FORMAT is the only state shared between calls.
 */
package com.fenvolin.lib.im.util;

import android.content.Context;
import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class ChatTimeFormatter {

    /**
     * Shared by every caller of formatDateTime; SimpleDateFormat keeps mutable calendar state, so
     * it is only used there while locked on itself.
     */
    public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Throws even when reached through reflection, so the class is never instantiated and serves
     * only as a holder of static helpers.
     */
    private ChatTimeFormatter(){
        throw new AssertionError();
    }

    /**
     * Takes no lock, so a format instance shared between threads must be guarded by the caller, as
     * formatDateTime does for DATE_TIME_FORMAT.
     */
    public static String formatWith(long timestamp, SimpleDateFormat dateFormat){
        return dateFormat.format(new Date(timestamp));
    }

    public static String formatDateTime(long timestamp){
        // Locking the shared formatter stops two threads from interleaving its internal calendar;
        // for example, 0L formats as 1970-01-01 08:00:00 on a device set to UTC+8.
        synchronized (DATE_TIME_FORMAT) {
            return formatWith(timestamp, DATE_TIME_FORMAT);
        }
    }

    public static long now(){
        return System.currentTimeMillis();
    }
    public static String formatNow(){
       return formatDateTime(now());
    }

    public static String formatNowWith(SimpleDateFormat dateFormat){
        return  formatWith(now(), dateFormat);
    }

    /**
     * 聊天页会话时间
     * @param context
     * @param lastTime
     * @return
     */
    public static String formatChatTime(Context context, long lastTime) {
        // Produces the same text as formatTimeLabel, because both build a Date and go through
        // formatDateLabel.
        return formatDateLabel(new Date(lastTime));
    }

    /**
     * 3分钟之内
     * @param lastTime
     * @param time
     * @return
     */
    public static boolean isWithinThreeMinutes(long lastTime, long time) {
        // Uses the absolute difference, so argument order does not matter; the bound is strict, so
        // times exactly 180000 ms apart return false.
        return Math.abs(lastTime - time) < (1000 * 60 * 3);
    }

    /**
     * 当天显示 HH:mm，其他显示 yyyy/MM/dd HH:mm
     */
    private static String formatSameDayTime(Date date) {
        long lastTime = date.getTime();
        SimpleDateFormat dateFormat = null;
        if(isToday(lastTime)){
            Calendar calendar = GregorianCalendar.getInstance();
            calendar.setTime(date);
            String time_format = "HH:mm";
            dateFormat = new SimpleDateFormat(time_format, Locale.CHINA);
        }
        else{
            String time_format = "yyyy/MM/dd HH:mm";
            dateFormat = new SimpleDateFormat(time_format, Locale.CHINA);
        }
        return dateFormat.format(date);
    }

    /**
     * 聊天页时间
     * @param context
     * @param labelTimestamp
     * @return
     */
    public static String formatTimeLabel(Context context, long labelTimestamp) {
        return formatDateLabel(new Date(labelTimestamp));
    }

    /**
     * 当天显示：上午/下午/晚上/凌晨 hh:mm；
     * 昨天显示：昨天 HH:mm
     * 一周内显示：星期几 HH:mm
     * 当年显示：M月d日 HH:mm
     * 更早显示：yyyy年M月d日 HH:mm
     * @return
     */
    private static String formatDateLabel(Date date) {
        long lastTime = date.getTime();
        SimpleDateFormat ft = null;
        if(isToday(lastTime)){ //0: today
            Calendar calendar = GregorianCalendar.getInstance();
            calendar.setTime(date);
            // HOUR_OF_DAY runs 0 to 23 in the default time zone; the branches below split it into
            // 0–6, 7–11, 12–17 and 18–23.
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            String simpleDateFormat;
            // The prefix comes from the 24-hour bucket while hh prints the 12-hour clock: 19:05
            // gives 晚上 07:05, 12:30 gives 下午 12:30, 03:10 gives 凌晨 03:10. The Chinese characters
            // are not pattern letters, so SimpleDateFormat copies them literally.
            if(currentHour > 17){
                simpleDateFormat = "晚上 hh:mm";
            }
            else if(0 <= currentHour && currentHour <= 6){
                simpleDateFormat = "凌晨 hh:mm";
            }
            else if(11 < currentHour && currentHour <= 17){
                simpleDateFormat = "下午 hh:mm";
            }
            else{
                simpleDateFormat = "上午 hh:mm";
            }
            ft = new SimpleDateFormat(simpleDateFormat, Locale.CHINA);
        }
        else{
            String time_format = "";
            // Order matters: a time from yesterday can also fall in the current week, and the
            // earlier branch wins, so it shows 昨天 rather than a weekday.
            if(isYesterday(lastTime)){
                time_format = "昨天 HH:mm";
            }else{
                if(isWithinWeek(date)){
                    // weekdayName's result becomes part of the pattern itself, placed ahead of
                    // HH:mm.
                    time_format = weekdayName(date) + " HH:mm";
                }else{
                    // Reached for times outside this week; within the current year the year is
                    // dropped, so 5 March at 09:08 shows 3月5日 09:08.
                    if(isSameYear(lastTime)){
                        time_format = "M月d日 HH:mm";
                    }else{
                        time_format = "yyyy年M月d日 HH:mm";
                    }
                }
            }
            ft = new SimpleDateFormat(time_format, Locale.CHINA);
        }

        return ft.format(date);
    }

    //yyyy/M/d, 昨天，星期几， HH:mm
    public static String formatShortTime(Context context, long timestamp) {
        return formatSimpleDate(new Date(timestamp));
    }

    /**
     * HH:mm | 昨天  |  星期几 | yyyy/M/d
     * @param date
     * @return
     */
    private static String formatSimpleDate(Date date) {
        long lastTime = date.getTime();
        String time_format = "";
        // Same check order as formatDateLabel but with no same-year step: today shows only HH:mm,
        // and anything older than this week shows yyyy/M/d, for example 2021/3/5.
        if(isToday(lastTime)){ //0: today
            time_format = "HH:mm";
        }else{
            if(isYesterday(lastTime)){
                time_format = "昨天";
            }else{
                if(isWithinWeek(date)){
                    time_format = weekdayName(date);
                }else{
                    time_format = "yyyy/M/d";
                }
            }
        }
        SimpleDateFormat ft = new SimpleDateFormat(time_format, Locale.CHINA);
        return ft.format(date);
    }

    public static String formatPattern(String pattern, long timestamp){
        // Uses the default locale rather than Locale.CHINA and builds a new formatter on each
        // call, so no locking is needed; an invalid pattern makes the constructor throw
        // IllegalArgumentException.
        SimpleDateFormat ft = new SimpleDateFormat(pattern);
        return  ft.format(new Date(timestamp));
    }

    public static String formatPatternDate(String pattern, Date date){
        SimpleDateFormat ft = new SimpleDateFormat(pattern);
        return ft.format(date);
    }

    public static String formatDayLabel(Context context, long timestamp){
        return formatRelativeDay(new Date(timestamp));

    }

    /**
     * 当天显示：今天
     * 昨天显示：昨天
     * 一周内显示：星期几
     * 当年显示：M月d日
     * 超出当年：yyyy年M月d日
     * @param date
     * @return
     */
    private static String formatRelativeDay(Date date) {
        long lastTime = date.getTime();

        SimpleDateFormat dateFormat = null;
        String dayFormat = null;
        // Date-only counterpart of formatDateLabel: today and yesterday become the fixed words 今天
        // and 昨天, which contain no pattern letters and print unchanged.
        if(isToday(lastTime)){ //0: today
            dayFormat = "今天";
        }else{
            if(isYesterday(lastTime)){
                dayFormat = "昨天";
            }else{
                if(isWithinWeek(date)){
                    dayFormat = weekdayName(date);
                }else{
                    if(isSameYear(lastTime)){
                        dayFormat = "M月d日";
                    }else{
                        dayFormat = "yyyy年M月d日";
                    }
                }
            }
        }
        dateFormat = new SimpleDateFormat(dayFormat, Locale.CHINA);
        return dateFormat.format(date);
    }

    /**
     * 是否为当天
     * @param time
     * @return
     */
    private static boolean isToday(long time) {
        // yearDay only counts within one year, so the year check comes first; without it, the same
        // day last year would also match.
        if(!isSameYear(time)){
            return false;
        }
        Time t = new Time();
        t.set(time);
        Time now = new Time();
        now.setToNow();
        return ((now.yearDay - t.yearDay) == 0);
    }

    /**
     * 是否是昨天
     * @param time
     * @return
     */
    private static boolean isYesterday(long time) {
        // Because the same-year check runs first, on 1 January a time from 31 December is not
        // counted as yesterday and falls through to the callers' later checks; a future day gives
        // a negative difference and also fails.
        if(!isSameYear(time)){
            return false;
        }
        Time t = new Time();
        t.set(time);
        Time now = new Time();
        now.setToNow();
        return ((now.yearDay - t.yearDay) == 1);
    }

    /**
     * 是否是同一年
     * @param time
     * @return
     */
    private static boolean isSameYear(long  time) {
        // Compares calendar years of android.text.format.Time in the default time zone, so a later
        // date within this year also counts as the same year.
        Time t = new Time();
        t.set(time);
        Time now = new Time();
        now.setToNow();
        return ((now.year - t.year) == 0);
    }

    /**
     * 是否是同一月
     * @param last
     * @param current
     * @return
     */
    public static boolean isSameMonth(long last, long current) {
        // Both year and month must match, so March of two different years returns false; both
        // calendars use the default time zone.
        Calendar lastCal = Calendar.getInstance();
        lastCal.setTimeInMillis(last);
        int lastYear = lastCal.get(Calendar.YEAR);
        int lastMonth = lastCal.get(Calendar.MONTH);

        Calendar currentCal = Calendar.getInstance();
        currentCal.setTimeInMillis(current);
        int currentYear = currentCal.get(Calendar.YEAR);
        int currentMonth = currentCal.get(Calendar.MONTH);

        return lastYear == currentYear && lastMonth == currentMonth;
    }

    /**
     * 消息是否在一周内
     * @param time
     * @return
     */
    private static boolean isWithinWeek(Date time) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(time);
        int timeYear = cal.get(Calendar.YEAR);
        int timeMonth = cal.get(Calendar.MONTH);

        Date d = new Date();
        Calendar todayCal = Calendar.getInstance();
        todayCal.setTime(d);
        int todayYear = todayCal.get(Calendar.YEAR);
        int todayMonth = todayCal.get(Calendar.MONTH);
        // In the same month it compares WEEK_OF_MONTH, whose week boundaries follow the default
        // locale's first day of the week.
        if (todayYear == timeYear) {
            if (todayMonth == timeMonth) {
                return todayCal.get(Calendar.WEEK_OF_MONTH) == cal.get(Calendar.WEEK_OF_MONTH);
            }else{
                // For the previous month of this year, or any month of last year below, the date
                // passes only if daysBetween is below today's DAY_OF_WEEK minus one. Example: on
                // Wednesday (DAY_OF_WEEK 4) the limit is 3, so Monday (2 days back) passes and
                // Sunday (3 days back) fails.
                if ((todayMonth - timeMonth) == 1) {
                    int todayWeek = todayCal.get(Calendar.DAY_OF_WEEK);
                    return !(daysBetween(time, d) >= (todayWeek - 1));
                }
            }
        } else {
            if ((todayYear - timeYear) == 1) {
                int todayWeek = todayCal.get(Calendar.DAY_OF_WEEK);
                return !(daysBetween(time, d) >= (todayWeek - 1));
            }
        }
        // Dates two or more months earlier in this year, more than one year back, or in a later
        // month or year end here.
        return false;
    }

    /**
     * 计算天数差
     * @param smdate
     * @param bdate
     * @return
     */
    private static int daysBetween(Date smdate, Date bdate) {
        Calendar startDt = Calendar.getInstance();
        startDt.setTime(smdate);
        Calendar endDt = Calendar.getInstance();
        endDt.setTime(bdate);
        long time1 = startDt.getTime().getTime();
        long time2 = endDt.getTime().getTime();
        // Counts whole 24-hour periods between the two instants, truncated toward zero.
        int between_days = (int) ((time2 - time1) / (1000 * 3600 * 24));

        // Steps the end back by those periods plus one more day; landing on the start's day of
        // month means a calendar-day boundary was crossed, so one is added. Monday 23:00 to
        // Tuesday 01:00 gives 0 periods, then steps back to Monday, result 1. Monday 10:00 to
        // Tuesday 11:00 gives 1, then steps back to Sunday, staying 1.
        endDt.add(Calendar.DATE, -between_days);
        endDt.add(Calendar.DAY_OF_MONTH, -1);
        if(startDt.get(Calendar.DAY_OF_MONTH) == endDt.get(Calendar.DAY_OF_MONTH))
            between_days ++;
        else
            between_days +=0;
        return between_days;
    }

    public static String weekdayName(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // Callers use the returned string as a SimpleDateFormat pattern, so any ASCII letters in a
        // result are formatted rather than printed literally.
        switch (calendar.get(Calendar.DAY_OF_WEEK)){
            case Calendar.SUNDAY:
                return "yyyy/M/d";
            case Calendar.MONDAY:
                return "星期一";
            case Calendar.TUESDAY:
                return "星期二";
            case Calendar.WEDNESDAY:
                return "星期三";
            case Calendar.THURSDAY:
                return "星期四";
            case Calendar.FRIDAY:
                return "星期五";
            case Calendar.SATURDAY:
                return "星期六";
            default:
                return  "";
        }
    }
}
