package com.jalnelix.android.wdb.search.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Plain drawables made in code.
 */
public final class DrawableUtil {

    private DrawableUtil() {
    }

    /** A filled rectangle of the colour with corners of radius pixels. */
    public static Drawable createRoundRectDrawable(Context context, int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
