/*
 * Turns counts into display text, switching to 万 (units of ten thousand) at 10000, and passes
 * price formatting to PriceFormatter.
 */
package com.jalnelix.android.wdb.search.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class NumberFormatUtil {

    /**
     * Differs from the long overload: 20000 gives "2.0万" here but "2万" there.
     */
    public static String formatCount(int count) {
        //默认RoundingMode为RoundingMode.DOWN,即直接去掉被截位数
        return formatWanCount(count, RoundingMode.DOWN);
    }

    public static String formatCount(long count) {
        return formatCount(count, true);
    }

    public static String formatWanCount(long count, RoundingMode roundingMode) {
        if (count > 9999) {
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            //设置截位方式,该方式,不能直接设置0位小数点,即,没有类似这种用法：new DecimalFormat("0.")
            decimalFormat.setRoundingMode(roundingMode);
            // e.g. 12345 becomes 1.2345, shown as "1.2万" with DOWN; 12567 with HALF_UP shows
            // "1.3万".
            double d = count / 10000.0;
            return decimalFormat.format(d) + "万";
        }
        return count + "";
    }

    public static String formatCount(long count, boolean showZero) {
        // Only 0 is hidden; negatives fall into the under-10000 branch and print as they are.
        if(!showZero && count==0){
            return "";
        }
        if(count < 10000){
            return String.valueOf(count);
        }
        // A remainder under 1000 drops the decimal (20500 gives "2万"); otherwise integer division
        // truncates to one decimal (21599 gives 21, then "2.1万").
        if(count % 10000 < 1000){
            return count / 10000 +"万";
        }else{
            return count / 1000 * 1.0 / 10 + "万";
        }
    }


    /** A price or point amount: at most two decimals, no trailing zeros. */
    public static String format(double value) {
        return PriceFormatter.format(value);
    }
}
