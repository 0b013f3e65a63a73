/*
 * Turns counts into short display strings: plain numbers below ten thousand, tenths of 万 above
 * that, and a badge capped at 20.
 */
package melrelor.chatutil;

import java.text.DecimalFormat;

public final class CountFormatter {

    private CountFormatter(){}

    /**
     * 格式化Count类型
     * < 10000 直接显示
     * >= 10000 保留一位点小数，单位用[万]替代
     */
    public static String formatCount(long count) {
        // For example, 12345 becomes 1.2345 and prints as "1.2万", and 10000 prints as "1.0万".
        if (count > 9999) {
            return new DecimalFormat(".0").format(((float)count) / 10000.0f) + "万";
        } else {
            // Zero and negative counts both show "0".
            return count <= 0 ? "0" : count + "";
        }
    }



    /**
     * >20 显示20+，否则正常显示
     */
    public static String formatBadgeCount(long count) {
        if (count > 20) {
            return "20+";
        }
        return count + "";
    }
}
