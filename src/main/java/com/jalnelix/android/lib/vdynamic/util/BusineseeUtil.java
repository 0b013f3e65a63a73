/*
 * Formats numbers for display and builds small view resources: ratios and counts become short
 * strings, drawable names become resource ids, and a color plus radius becomes a filled shape.
 */
package com.jalnelix.android.lib.vdynamic.util;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import java.util.Locale;

public class BusineseeUtil {

    /**
     * Returns num unchanged when it can't be parsed; 150 divided by 100 gives 1.5.
     */
    public static String parseDivision(String num, double dividend) {
        try {
            double d = Double.parseDouble(num);
            return formatDouble(d / dividend);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return num;
    }

    public static String formatDouble(double d) {
        if (d % 1.0 == 0.0) {
            return String.valueOf((long) d);
        }
        // Keeps at most two decimals: 3.0 gives 3, 2.5 gives 2.5 and 1.234 gives 1.23.
        return d * 10.0 % 1.0 == 0.0 ? String.format(Locale.CHINA, "%.1f", d) : String.format(Locale.CHINA, "%.2f", d);
    }

    public static String getFormatNum(String num, boolean ifShowZero, String words) {
        try {
            long n = Long.parseLong(num);
            if (!ifShowZero && n == 0) {
                return "";
            } else if (n < 10000) {
                return String.valueOf(n);
            } else if (n % 10000 < 1000) {
                return (n / 10000) + words;
            }

            // Counts of 10000 and above show in units of ten thousand with words appended,
            // truncated to one decimal: 12345 gives 1.2, while 10500 has a remainder under 1000
            // and gives 1.
            return (n / 1000) * 1.0 / 10 + words;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int getLocalResId(Context context, String name) {
        if (!TextUtils.isEmpty(name)) {
            // getIdentifier yields 0 for an unknown name, unlike the -1 returned for an empty one.
            return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        }
        return -1;
    }

    public static GradientDrawable getBgDrawable(int bgColor, int cornerRadius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(bgColor);
        if (cornerRadius > 0) {
            gradientDrawable.setCornerRadius(cornerRadius);
        }
        return gradientDrawable;
    }


    public static boolean isNetImage(String imgUrl) {
        return !TextUtils.isEmpty(imgUrl) ? imgUrl.contains("//") : false;
    }
}
