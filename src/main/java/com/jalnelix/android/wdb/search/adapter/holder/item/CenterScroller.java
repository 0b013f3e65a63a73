/*
 * Scrolls a RecyclerView smoothly so that the target item ends up centred, at an adjustable pace.
 */
package com.jalnelix.android.wdb.search.adapter.holder.item;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * @Description 居中的RecyclerView的scroller
 */

public class CenterScroller extends LinearSmoothScroller {
    private float speed = 100f;

    public CenterScroller(Context context) {
        super(context);
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * Returns the box centre minus the view centre. For a box of 0..1000 and a view of 100..300
     * this is 500 - 200 = 300. snapPreference is ignored.
     */
    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        // 计算居中所要滚动的距离
        return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
    }

    /**
     * Milliseconds per pixel, so a larger speed scrolls more slowly. The default of 100 at 480 dpi
     * gives about 0.21.
     */
    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // 控制滚动的速度，速度越大，越慢
        return speed / displayMetrics.densityDpi;
    }
}
