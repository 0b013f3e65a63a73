package com.fenvolin.qualator.buyer.util;

/**
 * Tap guards under the name the goods pages use: the same as {@link ClickGuard}.
 */
public class ClickUtil {

    private ClickUtil() {
    }

    public static boolean isFastClick() {
        return ClickGuard.isFastClick();
    }

    public static boolean isFastDoubleClick() {
        return ClickGuard.isFastDoubleClick();
    }
}
