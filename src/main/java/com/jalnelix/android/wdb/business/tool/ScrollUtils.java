package com.jalnelix.android.wdb.business.tool;

import android.graphics.Color;

/** Colours of bars that fade in as a page scrolls. */
public final class ScrollUtils {
    private ScrollUtils() {}

    /** baseColor with its alpha set to the given fraction, clamped to 0..1. */
    public static int getColorWithAlpha(float alpha, int baseColor) {
        float clamped = Math.min(1f, Math.max(0f, alpha));
        int a = Math.round(clamped * 255);
        return (a << 24) | (baseColor & 0x00ffffff);
    }

    /** The colour between fromColor (ratio 0) and toColor (ratio 1). */
    public static int mixColors(int fromColor, int toColor, float ratio) {
        float r = Math.min(1f, Math.max(0f, ratio));
        float inverse = 1f - r;
        int a = (int) (Color.alpha(fromColor) * inverse + Color.alpha(toColor) * r);
        int red = (int) (Color.red(fromColor) * inverse + Color.red(toColor) * r);
        int green = (int) (Color.green(fromColor) * inverse + Color.green(toColor) * r);
        int blue = (int) (Color.blue(fromColor) * inverse + Color.blue(toColor) * r);
        return Color.argb(a, red, green, blue);
    }
}
