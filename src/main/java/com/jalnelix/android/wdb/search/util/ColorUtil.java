package com.jalnelix.android.wdb.search.util;

import android.graphics.Color;

/**
 * Colour helpers of the search title bars.
 */
public final class ColorUtil {

    private ColorUtil() {
    }

    /**
     * The colour with its alpha set to fraction (0 transparent, 1 opaque), clamped to [0, 1].
     */
    public static int getAlphaColor(float fraction, int color) {
        float f = Math.max(0f, Math.min(1f, fraction));
        return Color.argb(Math.round(f * 255), Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int alphaColor(float fraction, int color) {
        return getAlphaColor(fraction, color);
    }
}
