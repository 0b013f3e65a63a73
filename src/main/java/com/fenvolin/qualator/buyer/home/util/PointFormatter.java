package com.fenvolin.qualator.buyer.home.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Points as the home header shows them, and the links of its points entries.
 */
public class PointFormatter {
    private static final long TEN_THOUSAND = 10000L;

    /**
     * Up to 9999 as is; from 10000 on in units of ten thousand with one decimal, "1.2万".
     */
    public static String format(long points) {
        if (Math.abs(points) < TEN_THOUSAND) {
            return String.valueOf(points);
        }
        BigDecimal value = BigDecimal.valueOf(points).divide(BigDecimal.valueOf(TEN_THOUSAND), 1, RoundingMode.DOWN);
        return value.stripTrailingZeros().toPlainString() + "万";
    }

    public static String format(Long points) {
        return format(points == null ? 0L : points.longValue());
    }

    /**
     * A link without scheme ("//host/path") gets https; an empty one stays empty.
     */
    public static String formatUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String trimmed = url.trim();
        if (trimmed.startsWith("//")) {
            return "https:" + trimmed;
        }
        return trimmed;
    }
}
