package com.jalnelix.android.wdb.my.util;

import com.jalnelix.android.wdb.business.common.recommend.util.RecommendExposedUtil;
import com.jalnelix.android.wdb.my.thor.model.guessyoulike.RecommendItemModelV2;

import java.math.BigDecimal;

/**
 * Exposure reports of the "guess you like" cards of the My part, and the amount format of its
 * entries. The reports go through the common guess-you-like exposure.
 */
public final class RecommendExposureUtil {
    private RecommendExposureUtil() {
    }

    /** Reports a card shown at position on the current page. */
    public static void trackExposure(RecommendItemModelV2 model, int position) {
        RecommendExposedUtil.commitGuessLike(model, position);
    }

    /** Reports a card shown at position on the page named by spm. */
    public static void reportExposure(RecommendItemModelV2 model, int position, String spm) {
        RecommendExposedUtil.commitGuessLike(model, position, spm);
    }

    /**
     * An amount in cents as yuan, without trailing zeros: 150 gives "1.5", 200 gives "2", 5 gives
     * "0.05".
     */
    public static String formatAmount(long cents) {
        BigDecimal yuan = BigDecimal.valueOf(cents).movePointLeft(2).stripTrailingZeros();
        return yuan.signum() == 0 ? "0" : yuan.toPlainString();
    }
}
