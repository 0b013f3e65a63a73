package com.jalnelix.live.base.tools;

import android.graphics.drawable.Drawable;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Tints the live screens' icons with the theme colour.
 */
public final class DrawableTinter {
    private DrawableTinter() {
    }

    /** A tinted copy of drawable (the original stays untouched); null stays null. */
    public static Drawable tint(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }
}
