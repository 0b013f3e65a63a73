/*
 * Lets the pull-to-refresh trigger interface ask for the first and last visible adapter positions,
 * whatever layout manager is attached. Linear and grid managers answer directly. Staggered grids
 * reduce their per-span arrays to a minimum or a maximum. If no manager matches or the manager
 * throws, 0 is returned.
 */
package com.jalnelix.android.wdb.goods.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jalnelix.lib.pulltorefresh.recyclerview.listener.TriggerReportRecycleView;

/**
 * 此处主要是重写getFirstVisiblePosition，getLastVisiblePosition
 */
public class ReportRecycleView extends RecyclerView implements TriggerReportRecycleView {

    public ReportRecycleView(Context context) {
        super(context);
    }

    public ReportRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReportRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns 0 with no matching manager. A linear manager may return NO_POSITION when nothing is
     * visible.
     */
    @Override
    public int getFirstVisiblePosition() {
        int position = 0;
        try {
            RecyclerView.LayoutManager layoutManager = getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                position = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            }
            // GridLayoutManager is a LinearLayoutManager subclass, so both branches run for a grid
            // and give the same value.
            if (layoutManager instanceof GridLayoutManager) {
                position = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
            }
            if (layoutManager instanceof StaggeredGridLayoutManager) {
                // Holds one first-visible position per span. Passing null lets the manager
                // allocate the array.
                int[] lastVisiblePositions = ((StaggeredGridLayoutManager) layoutManager)
                        .findFirstVisibleItemPositions(null);
                // -1 means nothing found yet, so the first valid entry is always taken and only
                // smaller ones replace it. For [4, 2, NO_POSITION] the result is 2, and when every
                // span reports NO_POSITION it stays -1.
                int minPosition = -1;
                for (int i = 0; i < lastVisiblePositions.length; i++) {
                    if (lastVisiblePositions[i] != RecyclerView.NO_POSITION && ((minPosition > lastVisiblePositions[i]) ||
                            minPosition == -1)) {
                        minPosition = lastVisiblePositions[i];
                    }
                }
                position = minPosition;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return position;
    }

    /**
     * Same dispatch as getFirstVisiblePosition, but for staggered grids it takes the largest
     * entry.
     */
    @Override
    public int getLastVisiblePosition() {
        int position = 0;
        try {
            RecyclerView.LayoutManager layoutManager = getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                position = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            }
            if (layoutManager instanceof GridLayoutManager) {
                position = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
            }
            if (layoutManager instanceof StaggeredGridLayoutManager) {
                int[] lastVisiblePositions = ((StaggeredGridLayoutManager) layoutManager)
                        .findLastVisibleItemPositions(null);
                // Starting at 0 means a grid whose spans all report NO_POSITION returns 0, not -1.
                // For [7, 9, NO_POSITION] the result is 9.
                int maxPosition = 0;
                for (int i = 0; i < lastVisiblePositions.length; i++) {
                    if (lastVisiblePositions[i] != RecyclerView.NO_POSITION && (maxPosition < lastVisiblePositions[i])) {
                        maxPosition = lastVisiblePositions[i];
                    }
                }
                position = maxPosition;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return position;
    }
}
