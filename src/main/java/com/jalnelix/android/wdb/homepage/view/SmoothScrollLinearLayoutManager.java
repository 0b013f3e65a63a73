/*
 * A LinearLayoutManager with adjustable smooth-scroll speed and a switch that turns off vertical
 * scrolling. Each smoothScrollToPosition() call builds a new LinearSmoothScroller that reads
 * pixelSpeedFactor when it runs. Because of that, setFastSpeed() and setSlowSpeed() only affect
 * scrolls started after they are called.
 */
package com.jalnelix.android.wdb.homepage.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SmoothScrollLinearLayoutManager extends LinearLayoutManager {

    private float density;
    /**
     * calculateSpeedPerPixel() returns milliseconds per pixel as this value divided by the screen
     * density. With the default of 10 and density 3, each pixel takes about 3.3 ms.
     */
    private float pixelSpeedFactor = 10F;
    private boolean scrollEnabled = true;

    public SmoothScrollLinearLayoutManager(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return SmoothScrollLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return pixelSpeedFactor / displayMetrics.density;
            }
        };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

    public void setFastSpeed() {
        // Multiplying by density here cancels the division in calculateSpeedPerPixel(), so each
        // pixel takes 30 ms whatever the screen density.
        pixelSpeedFactor = 30F * density;
    }

    public void setSlowSpeed() {
        // Here the density also cancels, giving 0.03 ms per pixel. That is a thousandth of the
        // time setFastSpeed() sets.
        pixelSpeedFactor = 0.03F * density;
    }

    public void setScrollEnabled(boolean flag) {
        scrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        // Returning false blocks vertical scrolling even when the layout orientation would allow
        // it.
        return scrollEnabled && super.canScrollVertically();
    }

}
