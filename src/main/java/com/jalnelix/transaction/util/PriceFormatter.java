package com.jalnelix.transaction.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Yuan prices as text: two decimals, with trailing zeros of the cents dropped by formatPrice.
 */
public class PriceFormatter {

    /**
     * "12.5" → "12.50"; text that is no number stays as it is, null becomes "".
     */
    public static String format(String price) {
        if (TextUtils.isEmpty(price)) {
            return "";
        }
        try {
            return new BigDecimal(price.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return price;
        }
    }

    /**
     * "12.50" → "12.5", "12.00" → "12".
     */
    public static String formatPrice(String price) {
        String formatted = format(price);
        try {
            BigDecimal value = new BigDecimal(formatted).stripTrailingZeros();
            return value.scale() < 0 ? value.setScale(0).toPlainString() : value.toPlainString();
        } catch (NumberFormatException e) {
            return formatted;
        }
    }
}
