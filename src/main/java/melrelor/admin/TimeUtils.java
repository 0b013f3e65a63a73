/*
 * Static helpers that turn counts and millisecond timestamps into display strings. They give an
 * abbreviated count with w or kw suffixes, three countdown styles measured against
 * System.currentTimeMillis(), and conversion between epoch milliseconds and the yyyy-MM-dd
 * HH:mm:ss pattern in the default time zone. The countdown methods read the clock on every call,
 * so callers refresh them by calling again.
 */
package melrelor.admin;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    /**
     * Values up to 9999 print unchanged, and zero or negative values give 0. 12345 becomes 12345 /
     * 10000 = 1.2345 and prints as 1.23w, while 123456 prints as 12.3w. From 10,000,000 the
     * divisor becomes 10,000,000, so 12,345,678 gives 1.23kw and 123,456,789 gives 12.3kw.
     */
    public static String formatCount(long number) {
        if (number <= 0) {
            return "0";
        }
        String str = "0";
        // 1.小于1万
        if (number < 10000) {
            str = String.valueOf(number);

        } else if (number >= 10000 && number < 100000) {// 2.大于1万小于10万
            float count = number / 10000.0F;
            DecimalFormat df = new DecimalFormat("0.00");
            return df.format(count) + "w";

        } else if (number >= 100000 && number < 10000000) {// 3.大于10万小于1000万
            float count = number / 10000.0F;
            DecimalFormat df = new DecimalFormat("0.0");
            return df.format(count) + "w";

        } else if (number >= 10000000 && number < 100000000) {// 4.大于1000万小于1亿
            float count = number / 10000000.0F;
            DecimalFormat df = new DecimalFormat("0.00");
            return df.format(count) + "kw";

        } else if (number >= 100000000) {// 5.大于1亿
            float count = number / 10000000.0F;
            DecimalFormat df = new DecimalFormat("0.0");
            return df.format(count) + "kw";

        }
        return str;
    }

    /**
     * Below one day the result has four two-digit fields with the day field fixed at 00, so
     * 3,661,000 ms gives 00:01:01:01. From one day on, the day count comes first followed by 天, so
     * 90,061,000 ms gives 01天01:01:01.
     */
    public static String formatCountdown(long endTime) {
        //格式化23:59:59 这种形式的剩余时间

        long diff = endTime - System.currentTimeMillis();
        if (diff < 0) {
            return "00:00:00:00";
        }
        // Sub-second remainders are truncated, so 999 ms left already shows 00:00:00:00.
        long seconds = (diff / 1000);
        long minutes = seconds / 60;
        seconds = seconds % 60;
        String secondString = seconds >= 10 ? seconds + "" : ("0" + seconds);
        if (minutes == 0) {
            return "00:00:00" + ":" + secondString;
        }
        long hours = minutes / 60;
        minutes = minutes % 60;
        String minuteString = minutes >= 10 ? minutes + "" : ("0" + minutes);
        if (hours == 0) {
            return "00:00" + ":" + minuteString + ":" + secondString;
        }

        long days = hours / 24;
        hours = hours % 24;
        String hourString = hours >= 10 ? hours + "" : ("0" + hours);
        if (days == 0) {
            return "00" + ":" + hourString + ":" + minuteString + ":" + secondString;
        }

        String dayString = days >= 10 ? days + "" : ("0" + days);
        return dayString + "天" + hourString + ":" + minuteString + ":" + secondString;

    }

    /**
     * From one hour on, only whole hours are shown, so 7,199 s left reads 1小时后开奖. Below an hour it
     * shows mm:ss, so 125 s gives 02:05后开奖 and 9 s gives 00:09后开奖.
     */
    public static String formatLotteryCountdown(long endTime) {
        //格式化 xxx小时后开奖/hh:mm:ss  这种形式的时间

        long diff = endTime - System.currentTimeMillis();
        // The division happens before the sign check and truncates toward zero, so up to 999 ms
        // past endTime counts as 0 s and shows 00:00后开奖 rather than 已开奖.
        diff = diff / 1000;
        if (diff < 0) {
            return "已开奖";
        }

        if (diff >= 60 * 60) {
            long hours = diff / (60 * 60);
            return hours + "小时后开奖";
        }

        long minutes = diff / 60;
        long seconds = diff % 60;
        String secondString = seconds >= 10 ? seconds + "" : ("0" + seconds);
        if (minutes == 0) {
            return "00" + ":" + secondString + "后开奖";
        }

        // minutes is already below 60 here because the hour branch returned earlier, so this
        // modulo leaves it unchanged.
        minutes = minutes % 60;
        String minuteString = minutes >= 10 ? minutes + "" : ("0" + minutes);

        return minuteString + ":" + secondString + "后开奖";

    }

    /**
     * At a minute or more it shows mm:ss, so 65 s gives 01:05后领取. Under a minute it shows bare
     * seconds such as 9秒后领取. Exactly 0 s, or a time already past, gives 正在疯抢.
     */
    public static String formatRedPacketCountdown(long endTime) {
        //格式化 01:02后领取

        long diff = endTime - System.currentTimeMillis();
        diff = diff / 1000;
        if (diff < 0) {
            return "正在疯抢";
        }

        long minutes = diff / 60;
        long seconds = diff % 60;
        if (minutes > 0) {
            String minuteString = minutes > 0 ? (minutes >= 10 ? minutes + "" : ("0" + minutes)) : "00";
            String secondString = seconds > 0 ? (seconds >= 10 ? seconds + "" : ("0" + seconds)) : "00";
            return minuteString + ":" + secondString + "后领取";

        } else {
            if (seconds > 0) {
                return seconds + "秒后领取";
            }
        }
        return "正在疯抢";
    }

    /**
     * Returns 0 when parsing fails, for example on null or on a string in another format, so
     * callers cannot tell a failure from the epoch itself.
     */
    public static long parseTime(String time) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return sdf.parse(time).getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * A null time makes unboxing throw inside the try; the exception is caught and the method
     * returns an empty string.
     */
    public static String formatTime(Long time) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long lt = new Long(time);
            Date date = new Date(lt);
            return sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
