package com.jalnelix.android.wdb.business.tool;

/** Colours with an alpha taken from a scroll fraction. */
public final class ColorBlendUtil {
    private ColorBlendUtil() {}

    /** color with its alpha replaced by the fraction (clamped to 0..1). */
    public static int withAlpha(float alpha, int color) {
        return ScrollUtils.getColorWithAlpha(alpha, color);
    }

    /** color with its own alpha scaled by the fraction (clamped to 0..1). */
    public static int applyAlpha(float alpha, int color) {
        float clamped = Math.min(1f, Math.max(0f, alpha));
        int a = Math.round(((color >>> 24) & 0xff) * clamped);
        return (a << 24) | (color & 0x00ffffff);
    }
}
