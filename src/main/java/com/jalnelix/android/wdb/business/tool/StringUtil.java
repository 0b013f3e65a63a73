/*
 * Static string helpers for an Android shopping UI: hex and MD5 digests, percent parsing, ids
 * built from the clock, sale-countdown and timestamp wording, width-based truncation with an
 * ellipsis, URL query parsing, and compact sales counts in units of ten thousand. The only shared
 * state is the constant hex-digit table used by the digest path. Several methods read the current
 * time, default locale or default time zone, so their output depends on when and where they run.
 */
package com.jalnelix.android.wdb.business.tool;

import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.TextView;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class StringUtil {

    /**
     * Lowercase hex symbols indexed by a 4-bit value; byteToHexString reads two entries per byte.
     */
    private static final String[] hexDigits = {"0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

    /**
     * Appends two lowercase hex chars per byte in order, so the output is twice the input length;
     * an empty array gives an empty string.
     */
    public static String byteArrayToHexString(byte[] b) {
        StringBuffer resultSb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            resultSb.append(byteToHexString(b[i]));
        }
        return resultSb.toString();
    }

    private static String byteToHexString(byte b) {
        // Java bytes are signed, so adding 256 to negatives maps them onto 0..255: -1 becomes 255,
        // which splits into 15 and 15 and yields "ff", while 10 splits into 0 and 10 and yields
        // "0a".
        int n = b;
        if (n < 0)
            n = 256 + n;
        int d1 = n / 16;
        int d2 = n % 16;
        return hexDigits[d1] + hexDigits[d2];
    }

    /**
     * Returns the 32-char lowercase hex MD5 of the string's bytes in the platform default charset;
     * a null origin throws inside the try, the exception is swallowed, and null is returned.
     */
    public static String MD5Encode(String origin) {
        String resultString = null;
        try {
            resultString = new String(origin);
            MessageDigest md = MessageDigest.getInstance("MD5");
            resultString = byteArrayToHexString(md.digest(resultString
                    .getBytes()));
        } catch (Exception ex) {
        }
        return resultString;
    }

    public static float strConvertToFloat(String str){
        // Removes every percent sign before parsing, so "12.5%" becomes 12.5f; null or other
        // non-numeric text throws from here.
        str = new String(str).replaceAll("%","");
        return Float.parseFloat(str);
    }

    /**
     * 生成一个交易编号
     * 
     * @param prevTrans
     *            前缀
     * @return
     */
    public static String buildTransaction(final String prevTrans) {
        // A null prefix yields only the epoch millis; otherwise the prefix is followed directly by
        // them, so two calls in the same millisecond with the same prefix give equal results.
        return (prevTrans == null) ? String.valueOf(System.currentTimeMillis()) : (prevTrans
                + System.currentTimeMillis());
    }

    /**
     * 格式化限购日期<br>
     * today 今天 ； tomorrow 明天 ； after_tomorrow 后天 ； other 其它
     * 
     * @param soldPromotionTime
     */
    public static String formatLimitDate(String soldPromotionTime) {
        // Stays empty and is returned as is when the timestamp cannot be parsed.
        String text = "";
        try {
            // Both calendars are truncated to local midnight so the difference counts calendar
            // days, not 24-hour spans from now.
            GregorianCalendar todayCalendar = new GregorianCalendar();
            todayCalendar.setTimeInMillis(System.currentTimeMillis());
            todayCalendar.set(Calendar.HOUR_OF_DAY, 0);
            todayCalendar.set(Calendar.MINUTE, 0);
            todayCalendar.set(Calendar.SECOND, 0);
            todayCalendar.set(Calendar.MILLISECOND, 0);

            GregorianCalendar soldPromotionTimeCalendar = new GregorianCalendar();
            // soldPromotionTime must be an epoch-millisecond string; Long.parseLong throws on
            // anything else, which the catch below turns into an empty result.
            soldPromotionTimeCalendar.setTimeInMillis(Long.parseLong(soldPromotionTime));

            soldPromotionTimeCalendar.set(Calendar.HOUR_OF_DAY, 0);
            soldPromotionTimeCalendar.set(Calendar.MINUTE, 0);
            soldPromotionTimeCalendar.set(Calendar.SECOND, 0);
            soldPromotionTimeCalendar.set(Calendar.MILLISECOND, 0);

            long diff = soldPromotionTimeCalendar.getTimeInMillis() - todayCalendar.getTimeInMillis();

            long coefficient = 24 * 60 * 60 * 1000;

            // Integer division of midnight-to-midnight spans: a sale tomorrow at any hour gives 1,
            // an earlier time today still gives 0, and earlier days give negative values.
            int days = (int) (diff / coefficient);

            SimpleDateFormat simpleDateFormat = null;
            // Only offsets 0, 1 and 2 get relative wording; every other value, including past days
            // and three or more days ahead, shows month and day.
            switch (days) {
                case 0: // today
                    simpleDateFormat = new SimpleDateFormat("今天HH:mm开抢");
                    break;
                case 1: // tomorrow
                    simpleDateFormat = new SimpleDateFormat("明天HH:mm开抢");
                    break;
                case 2: // after_tomorrow
                    simpleDateFormat = new SimpleDateFormat("后天HH:mm开抢");
                    break;
                default:
                    simpleDateFormat = new SimpleDateFormat("MM月dd日 HH:mm开抢");
                    break;
            }
            // The untruncated timestamp is formatted so the sale's hour and minute are kept; a
            // sale tomorrow at 10:30 gives "明天10:30开抢".
            text = simpleDateFormat.format(new Date(Long.parseLong(soldPromotionTime)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    /***
     * 时间戳转成日期字符串 yyyy年mm月dd日 hh:mm
     * 
     * @param gmtString
     *            时间戳，毫秒
     * @return 字符串
     */
    public static String getCommentDate(long gmtString) {

        // Uses the default time zone and prefixes the year only when it differs from the current
        // year; month and day are not zero-padded, while hour and minute are.
        Date date = new Date(gmtString);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        StringBuilder commentDate = new StringBuilder();

        int calendarYear = calendar.get(Calendar.YEAR);
        Date currentDate = new Date();
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(currentDate);
        int currentYear = currentCalendar.get(Calendar.YEAR);

        if (calendarYear != currentYear) {
            commentDate.append(calendar.get(Calendar.YEAR)).append("年");
        }
        // Calendar.MONTH is zero-based, hence the +1; index 2 prints as 3月.
        commentDate.append((calendar.get(Calendar.MONTH) + 1)).append("月");
        commentDate.append(calendar.get(Calendar.DAY_OF_MONTH)).append("日 ");

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Pads single-digit hours, so hour 8 prints as "08"; minutes are padded the same way
        // below.
        if (hour < 10) {
            commentDate.append(0).append(hour).append(":");
        } else {
            commentDate.append(hour).append(":");
        }

        int minute = calendar.get(Calendar.MINUTE);
        if (minute < 10) {
            commentDate.append(0).append(minute);
        } else {
            commentDate.append(minute);
        }
        return commentDate.toString();
    }

    /**
     * 对已知大小的textview的指定的字符串进行处理，超出指定长度的进行截取并在末尾加上...
     * 
     * @param textView
     *            需要处理字符的textview
     * @param sourceString
     *            需要处理的字符串
     * @return
     */
    public static String getMaxLengthString(TextView textView, String sourceString, int length) {
        // length is a width in pixels compared with the paint's measurement, not a char count;
        // textView may be null only when sourceString is empty, because the empty check
        // short-circuits before the view is touched.
        if (TextUtils.isEmpty(sourceString)
                || ((int) textView.getPaint().measureText(sourceString) < length)) {
            return sourceString;
        } else {
            TextPaint paint = textView.getPaint();
            StringBuilder sb = new StringBuilder();
            String twoString = "";
            // Grows a prefix one char at a time and stops at the first prefix whose width with
            // "..." reaches length, returning that prefix plus "...". The loop never adds the last
            // char, so if no shorter prefix reaches the width the input comes back unchanged.
            for (int i = 0; i < sourceString.length() - 1; i++) {
                sb.append(sourceString.charAt(i));
                twoString = sb.toString();
                twoString += "...";
                int twoLength = (int) paint.measureText(twoString);
                if (twoLength >= length) {
                    sourceString = sb.append("...").toString();
                    break;
                }
            }
            return sourceString;
        }

    }

    /**
     * 获取大于max_num时的文案
     * 
     * @param oldString
     *            原始的文案
     * @param max_num
     *            最大的值
     * @param way
     *            格式化的方式
     * @return 返回格式化的文案
     */
    public static String getFomatString(String oldString, int max_num, String way) {
        // Null or empty input is returned as is. Strings shorter than max_num get "的动态" appended;
        // otherwise the first max_num chars are kept and followed by "..." and way, so "abcdef"
        // with max_num 4 and way "x" gives "abcd...x". A string exactly max_num long takes the
        // second branch.
        if (!TextUtils.isEmpty(oldString)) {
            int length = oldString.length();
            StringBuilder sb = new StringBuilder();
            if (max_num > length) {
                sb.append(oldString).append("的动态");
                oldString = sb.toString();
            } else {
                sb.append(oldString, 0, max_num).append("...").append(way);
                oldString = sb.toString();
            }
        }
        return oldString;
    }

    /**
     * 求总销量的字符串
     */
    public static String getSoldNumString(int sold) {
        String soldNum = "";
        // Values under 10000, including all negatives, print in full.
        if (sold < 10000) {
            soldNum = Integer.toString(sold);
        } else {
            // Scales to units of ten thousand and rounds half-up to one decimal: 12345 gives
            // "1.2万" and 19999 gives "2.0万", since BigDecimal keeps the trailing zero.
            soldNum = new BigDecimal(sold / 10000.0).setScale(1,
                    BigDecimal.ROUND_HALF_UP)
                    + "万";
        }
        return soldNum;
    }

    /*
     * 获取连接中的参数
     */
    public static HashMap<String, String> getUrlParams(String urlString) {

        // Returns null for empty input, a URL without "?", or one whose "?" is the last char;
        // otherwise maps names to values from the text after the first "?". Pieces without "=" are
        // skipped, a repeated name keeps its last value, and text after a second "=" is dropped,
        // so "a=b=c" maps a to b.
        if (TextUtils.isEmpty(urlString)) {
            return null;
        }
        if (urlString.indexOf("?") == -1) {
            return null;
        }
        int index = urlString.indexOf("?");
        if (index >= urlString.length() - 1) {
            return null;
        }

        HashMap<String, String> resultMap = new HashMap<String, String>();

        String string = urlString.substring(index + 1);

        String[] paramsStrs = string.split("&");
        for (String str : paramsStrs) {
            if (str.indexOf("=") == -1) {
                continue;
            }
            String[] temStrs = str.split("=");
            // "key=" 没有值时按空串处理
            String theateValue = temStrs.length > 1 ? temStrs[1] : "";
            resultMap.put(temStrs[0], theateValue);
        }

        return resultMap;
    }

    /**
     * 求总销量的字符串
     */
    public static String getSoldNumString(long sold) {
        // Same thresholds and rounding as the int overload, for long counts.
        String soldNum = "";
        if (sold < 10000) {
            soldNum = Long.toString(sold);
        } else {
            soldNum = new BigDecimal(sold / 10000.0).setScale(1,
                    BigDecimal.ROUND_HALF_UP)
                    + "万";
        }
        return soldNum;
    }

    /**
     * 求总销量的字符串
     */
    public static String getSoldNumString(String sold) {

        // Parses as an int first, so non-numeric text or values beyond the int range throw
        // NumberFormatException.
        return getSoldNumString(Integer.parseInt(sold));
    }

    /**
     * 获取商品数量文字的展示(向下取整)
     */
    public static String getSoldNumRoundDown(long sold) {
        String soldNum = "";

        // Zero yields an empty string so no count is shown at all.
        if (sold == 0) {
            soldNum = "";
        } else {
            if (sold < 10000) {
                soldNum = String.valueOf(sold);
            } else {
                // Drops the thousands digit rather than rounding: 20500 has remainder 500 and
                // prints "2万", avoiding "2.0万", while 23456 becomes 23 thousands, then 2.3,
                // printing "2.3万".
                if (sold % 10000 < 1000) {
                    soldNum = (sold / 10000) + "万";
                } else {
                    soldNum = sold / 1000 * 1.0 / 10 + "万";
                }
            }
        }

        return soldNum;
    }
}
