package com.jalnelix.android.wdb.my.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Counts for display: up to 9999 as they are, above that in 万 with one decimal cut, e.g. 12345 as "1.2万". */
public final class CountFormatUtil {
    private CountFormatUtil() {
    }

    public static String formatCount(long count) {
        if (count <= 9999) {
            return String.valueOf(count);
        }
        BigDecimal wan = BigDecimal.valueOf(count).divide(BigDecimal.valueOf(10000), 1, RoundingMode.DOWN).stripTrailingZeros();
        return wan.toPlainString() + "万";
    }
}
