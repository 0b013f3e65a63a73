package com.jalnelix.android.lib.popmenu;

import android.content.Context;

/**
 * Sizes of the pop-up menus in pixels.
 */
public final class PopMenuUtils {

    private PopMenuUtils() {
    }

    public static float dpToPx(Context context, float dp) {
        return DestinyUtil.dpToPx(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return (int) (DestinyUtil.dpToPx(context, dp) + 0.5f);
    }
}
