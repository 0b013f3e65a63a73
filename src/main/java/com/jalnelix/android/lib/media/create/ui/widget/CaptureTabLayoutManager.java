/*
 * A horizontal, non-reversed LinearLayoutManager whose smooth scrolls end with the target item
 * centred in the padded area. The speed is fixed at 100 ms per inch.
 */
package com.jalnelix.android.lib.media.create.ui.widget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Tab Layout Manager
 */
public class CaptureTabLayoutManager extends LinearLayoutManager {

    public CaptureTabLayoutManager(Context context) {
        this(context, RecyclerView.HORIZONTAL);
    }

    public CaptureTabLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    /**
     * Every smoothScrollToPosition goes through a new centring scroller rather than the default
     * edge-aligned one.
     */
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        CenterSmoothScroller scroller = new CenterSmoothScroller(recyclerView.getContext());
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    public class CenterSmoothScroller extends LinearSmoothScroller {

        public CenterSmoothScroller(Context context) {
            super(context);
        }

        /**
         * Returns how far the margin-inclusive, decorated child centre lies from the container
         * centre. Width 1000 with no padding and a child spanning 700..800 gives 500 - 750 = -250.
         */
        public int getHorizontalOffset(View targetView) {
            int dx = 0;
            RecyclerView.LayoutManager lm = getLayoutManager();
            if (lm != null && lm.canScrollHorizontally()) {
                final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)
                        targetView.getLayoutParams();
                final int left = lm.getDecoratedLeft(targetView) - layoutParams.leftMargin;
                final int right = lm.getDecoratedRight(targetView) + layoutParams.rightMargin;
                final int start = lm.getPaddingLeft();
                final int end = lm.getWidth() - lm.getPaddingRight();
                final int childCenter = left + (int) ((right - left) / 2.0f);
                final int containerCenter = start + (int) ((end - start) / 2.0f);
                dx = containerCenter - childCenter;
            }

            return dx;
        }

        /**
         * Same computation along the vertical axis; it returns 0 when the layout cannot scroll
         * vertically.
         */
        public int getVerticalOffset(View targetView) {
            int dy = 0;
            RecyclerView.LayoutManager lm = getLayoutManager();
            if (lm != null && lm.canScrollVertically()) {
                final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)
                        targetView.getLayoutParams();
                final int top = lm.getDecoratedTop(targetView) - layoutParams.topMargin;
                final int bottom = lm.getDecoratedBottom(targetView) + layoutParams.bottomMargin;
                final int start = lm.getPaddingTop();
                final int end = lm.getHeight() - lm.getPaddingBottom();
                final int childCenter = top + (int) ((bottom - top) / 2.0f);
                final int containerCenter = start + (int) ((end - start) / 2.0f);
                dy = containerCenter - childCenter;
            }

            return dy;
        }


        @Override
        protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
            int dx = getHorizontalOffset(targetView);
            int dy = getVerticalOffset(targetView);
            // The negated offsets become the scroll amount. In the -250 example the list scrolls
            // by 250 px, which brings the child centre from 750 to 500. A zero distance gives zero
            // time, and then the action is left unchanged.
            int distance = (int) Math.sqrt(dx * dx + dy * dy);
            final int time = calculateTimeForDeceleration(distance);
            if (time > 0) {
                action.update(-dx, -dy, time, mLinearInterpolator);
            }
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // 100 divided by densityDpi is the milliseconds per pixel, which is 100 ms for each
            // inch scrolled.
            return 100f / (float) displayMetrics.densityDpi;
        }
    }

}
