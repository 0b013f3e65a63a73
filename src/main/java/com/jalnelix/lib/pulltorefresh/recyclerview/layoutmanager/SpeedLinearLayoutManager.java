/*
 * A LinearLayoutManager that smooth-scrolls with an adjustable time per pixel and swallows some
 * exceptions from layout and accessibility callbacks. smoothScrollToPosition builds a
 * LinearSmoothScroller that reads the speed field when it computes its per-pixel time.
 * setSpeedSlow and setSpeedFast overwrite that field using the density of the context given to the
 * constructor. Predictive item animations are turned off.
 */
package com.jalnelix.lib.pulltorefresh.recyclerview.layoutmanager;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.accessibility.AccessibilityEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SpeedLinearLayoutManager extends LinearLayoutManager {

    //这里调整滑动速度,越小越快
    private float MILLISECONDS_PER_INCH = 0.03f;
    /**
     * Kept only so setSpeedSlow and setSpeedFast can read the display density.
     */
    private Context mContxt;

    public SpeedLinearLayoutManager(Context context) {
        super(context);
        this.mContxt = context;
    }

    /**
     * A fresh scroller is built on every call, so a speed set beforehand applies to it. The scroll
     * vector is delegated back to this manager, so direction follows its orientation and
     * reverse-layout setting.
     */
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {

            //返回：滑过1px时经历的时间(ms)。改写该方法是控制滑动快慢的关键
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // With the default 0.03 and density 2 this gives 0.015 ms per pixel. After
                // setSpeedSlow the field holds 0.3 × density, so the density cancels out and every
                // screen gets 0.3 ms per pixel. setSpeedFast likewise gives 0.015 ms per pixel.
                return MILLISECONDS_PER_INCH / displayMetrics.density;  //返回滑动一个pixel需要多少毫秒
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return SpeedLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }
        };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

    public void setSpeedSlow() {
        //0.3f越大滑动越慢
        MILLISECONDS_PER_INCH = 0.3f * mContxt.getResources().getDisplayMetrics().density;
    }

    public void setSpeedFast() {
        MILLISECONDS_PER_INCH = 0.015f * mContxt.getResources().getDisplayMetrics().density;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // An IndexOutOfBoundsException from the layout pass is printed and dropped instead of
        // reaching RecyclerView, so the pass ends wherever the superclass stopped.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        // A NullPointerException while filling the event is printed and dropped, leaving the event
        // as far as the superclass got.
        try {
            super.onInitializeAccessibilityEvent(event);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(RecyclerView.Recycler recycler, RecyclerView.State state, AccessibilityEvent event) {
        try {
            super.onInitializeAccessibilityEvent(recycler, state, event);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Returning false tells RecyclerView to skip the pre-layout pass used for predictive item
        // animations.
        return false;
    }
}
