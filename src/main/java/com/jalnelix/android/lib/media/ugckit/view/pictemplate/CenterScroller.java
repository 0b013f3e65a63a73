/*
 * Smooth-scrolls a RecyclerView so the target item ends up centered in the visible area, at an
 * adjustable pace.
 */
package com.jalnelix.android.lib.media.ugckit.view.pictemplate;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;

public class CenterScroller extends LinearSmoothScroller {

    private float millisecondsPerInch = 100f;

    public CenterScroller(Context context) {
        super(context);
    }

    public void setMillisecondsPerInch(float val) {
        millisecondsPerInch = val;
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        // Returns the difference of the two midpoints and ignores snapPreference; a box of 0..1000
        // and a view at 100..300 give 500 - 200 = 300.
        return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
    }

    @Override
    protected float calculateSpeedPerPixel(final DisplayMetrics displayMetrics) {
        // The default of 100 at 400 dpi gives 0.25 ms per pixel.
        return millisecondsPerInch / displayMetrics.densityDpi;
    }
}
