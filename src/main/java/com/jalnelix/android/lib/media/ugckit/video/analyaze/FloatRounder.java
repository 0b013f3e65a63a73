/*
 * Rounds a float half-up to a given number of decimals through BigDecimal. NaN or infinite input,
 * which BigDecimal rejects, comes back unchanged.
 */
package com.jalnelix.android.lib.media.ugckit.video.analyaze;

import java.math.BigDecimal;

/**
 * 保留指定小数位（四舍五入）
 */
class FloatRounder {
    public static float roundTo(float value, int places) {
        try {
            BigDecimal bd = new BigDecimal(value);
            bd = bd.setScale(places, BigDecimal.ROUND_HALF_UP);

            return bd.floatValue();
        } catch (Exception e) {
            return value;
        }
    }

    public static float roundToTwoDecimals(float value) {
        return roundTo(value, 2);
    }
}
