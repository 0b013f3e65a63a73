package com.jalnelix.android.wdb.business.common.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * A staggered grid that survives the adapter changing under a layout pass (the list lays out
 * again on the next frame) and re-measures its item decorations when scrolling stops, as items
 * may have moved to the other column.
 */
public class FixStaggeredGridLayoutManager extends StaggeredGridLayoutManager {
    private final View recyclerView;

    public FixStaggeredGridLayoutManager(int spanCount, int orientation, View recyclerView) {
        super(spanCount, orientation);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            if (recyclerView != null) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        requestLayout();
                    }
                });
            }
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE && recyclerView instanceof RecyclerView) {
            ((RecyclerView) recyclerView).invalidateItemDecorations();
        }
    }
}
