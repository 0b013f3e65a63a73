package com.fenvolin.qualator.buyer.util;

import android.text.TextUtils;

/**
 * Numbers that arrive as text (stock counts, user ids); missing or bad text reads as 0.
 */
public class StockUtil {

    private StockUtil() {
    }

    public static long parseLong(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0L;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(value.trim());
            } catch (NumberFormatException ignored) {
                return 0L;
            }
        }
    }

    public static long parseStock(String stock) {
        return parseLong(stock);
    }

    public static long toLong(String value) {
        return parseLong(value);
    }
}
