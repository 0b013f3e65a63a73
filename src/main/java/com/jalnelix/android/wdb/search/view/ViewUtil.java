package com.jalnelix.android.wdb.search.view;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Sizes of the search cards given in dp, in pixels of this screen.
 */
public final class ViewUtil {

    private ViewUtil() {
    }

    public static int getSize(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics()));
    }
}
