package com.fenvolin.qualator.buyer.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Price text: at most two decimals, without trailing zeros ("19.9", "20"); the formatPrice family adds
 * the yuan sign.
 */
public class PriceFormatter {

    private static final String YUAN = "\u00a5";

    private PriceFormatter() {
    }

    /** A price in yuan. */
    public static String format(double price) {
        BigDecimal value = BigDecimal.valueOf(price).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        if (value.signum() == 0) {
            return "0";
        }
        return value.toPlainString();
    }

    /** A price given as text in a smaller unit, divided by divisor (100.0 for cents); bad text reads as 0. */
    public static String format(String price, double divisor) {
        if (TextUtils.isEmpty(price)) {
            return format(0d);
        }
        try {
            return format(Double.parseDouble(price.trim()) / divisor);
        } catch (NumberFormatException e) {
            return format(0d);
        }
    }

    public static String formatPrice(double price) {
        return YUAN + format(price);
    }

    public static String formatUnitPrice(double price) {
        return YUAN + format(price);
    }

    public static String formatOriginalPrice(double price) {
        return YUAN + format(price);
    }
}
