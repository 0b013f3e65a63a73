/*
 * A LinearLayoutManager whose smoothScrollToPosition runs a SpeedSmoothScroller, with a speed
 * factor scaled by screen density. An IndexOutOfBoundsException during layout, or a
 * NullPointerException during accessibility event setup, is printed instead of being thrown.
 * Predictive item animations are switched off.
 */
package com.fenvolin.qualator.buyer.view.recyclerview.layoutmanager;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import android.view.accessibility.AccessibilityEvent;

import com.android.internal.util.Predicate;

/**
 * LinearLayoutManager with a custom smooth scroller
 */

public class SpeedLinearLayoutManager  extends LinearLayoutManager{
    /**
     * The initial 0.03f is replaced by updateSpeedFactor in the constructor.
     */
    float speedFactor=0.03f;
    private Context context;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public SpeedLinearLayoutManager(Context context) {
        super(context);
        this.context = context;
        updateSpeedFactor();
    }

    @Override
    public void smoothScrollToPosition(final RecyclerView recyclerView, RecyclerView.State state, final int position) {
            // A new scroller is created for each call and aimed at the requested position; the
            // State argument is not used.
            final LinearSmoothScroller linearSmoothScroller =
                    new SpeedSmoothScroller(this,recyclerView.getContext());
            linearSmoothScroller.setTargetPosition(position);
            startSmoothScroll(linearSmoothScroller);
    }
    /**
     * 根据当前机型的屏幕密度更新speedFactor
     */
    public void updateSpeedFactor() {
        // Example: density 2.0 gives 0.03f, equal to the field's initial value, and density 3.0
        // gives 0.045f.
        final float densityFactor = context.getResources().getDisplayMetrics().density;
        speedFactor = densityFactor * 0.015f;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // An IndexOutOfBoundsException from the layout pass is printed and not rethrown, so this
        // pass simply ends.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Returning false means RecyclerView runs no predictive pre-layout pass for this manager.
        return false;
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        // A NullPointerException from the superclass is printed, and the event stays as far as it
        // was filled.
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
}
