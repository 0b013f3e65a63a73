/*
 * Converts text to ints with a fixed fallback, divides and formats numbers for display with at
 * most two decimals, prefixes a yuan sign, and abbreviates large counts into 万 or 亿 units.
 * Formatting uses Locale.CHINA, whose decimal separator is a dot.
 */
package com.jalnelix.android.wdb.business.tool;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.Locale;

public class NumberParser {

    /**
     * Null, empty or non-integer text such as "1.5" gives 0.
     */
    public static int parseIntDefaultZero(String str) {
        int v = 0;
        try {
            v = Integer.parseInt(str);
        } catch (Exception e) {
        }
        return v;
    }

    public static int parseIntDefaultMinus(String str) {
        int v = -1;
        try {
            v = Integer.parseInt(str);
        } catch (Exception e) {
        }
        return v;
    }

    public static String parseDivision(String arg, double originArgs) {
        try {
            double v = Double.parseDouble(arg);
            // For example, arg "150" with originArgs 100 gives 1.5, formatted as "1.5"; text that
            // does not parse is returned unchanged.
            return formatDouble(v / originArgs);
        } catch (Exception e) {
            e.printStackTrace();
            return arg;
        }
    }

    public static String parseDivision(long arg, double originArgs) {
        try {
            return formatDouble(arg / originArgs);
        } catch (Exception e) {
            e.printStackTrace();
            return String.format(Locale.CHINA, "%.2f", arg);
        }
    }

    public static String appendRMB(String str) {
        // Null or empty input yields only the sign and a space.
        str = !TextUtils.isEmpty(str) ? "¥ " + str : "¥ ";
        return str;
    }

    public static String formatDouble(double value) {
        // Whole values drop the decimal part, values with one decimal digit keep one, and all
        // others are rounded to two: 3.0 gives "3", 2.5 gives "2.5" and 1.25 gives "1.25".
        if (value % 1 == 0) {
            return String.valueOf((long) value);
        } else if (value * 10 % 1 == 0) {
            return String.format(Locale.CHINA, "%.1f", value);
        } else {
            return String.format(Locale.CHINA, "%.2f", value);
        }
    }

    /**
     * 数字按照规则格式化
     * 例如：
     * 7800 -> 7800
     * 78000 -> 7.8万
     * 1170000 -> 117.0万
     * 15850000 -> 1585.0万
     * 158000000 -> 1.6亿
     */
    public static String formatLong(long value) {
        // Values below 10000 are shown as they are; values below 100000000 are shown in 万, the
        // rest in 亿.
        if (value <= 0) {
            // Zero and negative values both render as "0".
            return "0";
        } else if (value < 10000) {
            return String.valueOf(value);
        } else if (value < 100000000) {
            // The quotient is computed in float and DecimalFormat rounds it to one decimal with
            // its default half-even mode.
            return new DecimalFormat("0.0").format(value / 10000.0f) + "万";
        } else {
            return new DecimalFormat("0.0").format(value / 100000000.f) + "亿";
        }
    }
}
