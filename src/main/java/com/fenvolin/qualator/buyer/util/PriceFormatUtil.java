package com.fenvolin.qualator.buyer.util;

/**
 * Numbers from text and prices from cents.
 */
public class PriceFormatUtil {

    private PriceFormatUtil() {
    }

    /** The number the text gives, or 0 for empty or bad text. */
    public static int parseInt(String value) {
        return (int) StockUtil.parseLong(value);
    }

    /** A price in a small unit (cents) divided by divisor, as {@link PriceFormatter} shows it. */
    public static String formatPrice(long price, double divisor) {
        return PriceFormatter.format(price / divisor);
    }
}
