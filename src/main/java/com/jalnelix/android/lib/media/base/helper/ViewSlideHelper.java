/*
 * Slides a view up out of sight by its own measured height, or back to its laid-out place, over
 * 150 ms; null views are ignored.
 */
package com.jalnelix.android.lib.media.base.helper;

import android.view.View;

public class ViewSlideHelper
{
    private static final int ANIMATION_DURATION = 150;

    public static void slideOut(View view) {
        if(view == null) {
            return;
        }
        // Uses the measured height, so a view not yet measured has height 0 and does not move.
        view.animate().translationY(-view.getMeasuredHeight())
                .setDuration(ANIMATION_DURATION)
                .start();
    }

    public static void slideIn(View view) {
        if(view == null) {
            return;
        }
        view.animate().translationY(0)
                .setDuration(ANIMATION_DURATION)
                .start();
    }
}
