/*
 * Smooth scroller for a RecyclerView that by default moves the target item so its middle meets the
 * middle of the visible area; with centerMode false it uses the inherited fit with start snapping.
 * Speed is speedNumerator divided by screen density, in milliseconds per pixel, so a larger
 * numerator scrolls more slowly.
 */
package com.jalnelix.android.lib.media.ugckit.view;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;

public class CenterSmoothScroller extends LinearSmoothScroller {

    private boolean centerMode = true;
    private float speedNumerator = 100F;

    public CenterSmoothScroller(Context context){
        super(context);
    }

    public CenterSmoothScroller(Context context, boolean centerMode){
        this(context);
        this.centerMode = centerMode;
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics){
        return speedNumerator/(float)displayMetrics.densityDpi;
    }

    public void setSpeedNumerator(float speedNumerator){
        this.speedNumerator = speedNumerator;
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference){
        if (centerMode){

            // Example: view 100..300 gives center 200, box 0..1000 gives center 500, so the result
            // is 300 and the view shifts by 300 to line up.
            int viewCenter = (viewEnd - viewStart)/2 + viewStart;
            int boxCenter = (boxEnd - boxStart)/2 + boxStart;
            return boxCenter - viewCenter;
        }else {
            return super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference);
        }
    }

    @Override
    protected int getHorizontalSnapPreference(){
        return SNAP_TO_START;
    }

    @Override
    protected int getVerticalSnapPreference(){
        return SNAP_TO_START;
    }
}
