package com.jalnelix.android.wdb.footprint.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.BaseItemDecoration;

import melrelor.footprint2.FootprintCallback;

/**
 * The gaps of the footprint grids: date and title rows get none, every other row a 1dp gap on
 * each side. Which rows are headers the adapter tells, through one of the callbacks below.
 */
public class FootprintItemDecoration extends BaseItemDecoration {

    /** Adapters whose header rows are the date rows. */
    public interface Callback extends FootprintCallback {
        boolean isTimeHeader(int position);
    }

    /**
     * Adapters whose header rows are date and title rows. An adapter answers one of the two
     * methods; each falls back on the other.
     */
    public interface DecorationCallback extends FootprintCallback {
        default boolean isHeaderPosition(int position) {
            return isGroupHeader(position);
        }

        default boolean isGroupHeader(int position) {
            return isHeaderPosition(position);
        }
    }

    public FootprintItemDecoration() {
        super(1, 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || isHeader(parent.getAdapter(), position)) {
            return;
        }
        int gap = Math.round(spacing * view.getResources().getDisplayMetrics().density);
        outRect.set(gap, gap, gap, gap);
    }

    private static boolean isHeader(Object adapter, int position) {
        if (adapter instanceof DecorationCallback) {
            return ((DecorationCallback) adapter).isHeaderPosition(position);
        }
        if (adapter instanceof Callback) {
            return ((Callback) adapter).isTimeHeader(position);
        }
        return false;
    }
}
