package com.jalnelix.android.lib.popmenu;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts density-independent pixels to pixels of the screen.
 */
public final class DestinyUtil {

    private DestinyUtil() {
    }

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
