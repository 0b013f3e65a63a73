package com.jalnelix.android.wdb.search.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Price and points text of the search cards, without the currency sign (the callers add it):
 * at most two decimals, no trailing zeros, so 19.90 gives "19.9" and 20.00 gives "20".
 */
public final class PriceFormatter {

    private PriceFormatter() {
    }

    public static String format(double value) {
        BigDecimal decimal = BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        if (decimal.signum() == 0) {
            return "0";
        }
        return decimal.toPlainString();
    }

    public static String formatPrice(double price) {
        return format(price);
    }
}
