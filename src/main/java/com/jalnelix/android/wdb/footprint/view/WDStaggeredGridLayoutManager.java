package com.jalnelix.android.wdb.footprint.view;

import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * The staggered grid of the content footprints. Rows are removed while the list may still be
 * laying out (deleting footprints); the layout pass that then finds the adapter out of step is
 * dropped instead of ending the app, and the next pass lays out the new data.
 */
public class WDStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    public WDStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.w("WDStaggeredGridLM", "layout skipped: adapter changed during layout", e);
        }
    }
}
