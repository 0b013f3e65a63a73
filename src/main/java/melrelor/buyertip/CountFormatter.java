/*
 * Formats a count for display: up to 9999 as plain digits, and above that in units of 10000 with
 * one decimal and the suffix 万.
 */
package melrelor.buyertip;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public final class CountFormatter {
    private CountFormatter() {
    }

    public static String formatCount(long num) {
        if (num > 9999L) {
            DecimalFormat format = new DecimalFormat("0.0");
            // Truncates instead of rounding: 12999 becomes 1.2999, which prints as "1.2万".
            format.setRoundingMode(RoundingMode.DOWN);
            return format.format((double) num / 10000d) + "万";
        } else {
            return String.valueOf(num);
        }
    }
}
