/*
 * A RecyclerView that reports its first and last visible adapter positions through
 * TriggerReportRecycleView for linear, grid and staggered grid layout managers. Linear and grid
 * managers answer directly, and for staggered grids the per-span positions are scanned. Any
 * exception is printed and the value computed so far is returned.
 */
package com.fenvolin.qualator.buyer.goodsdetail.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

import com.jalnelix.lib.pulltorefresh.recyclerview.listener.TriggerReportRecycleView;

public class ReportRecycleView extends RecyclerView implements TriggerReportRecycleView{
    public ReportRecycleView(Context context) {
        super(context);
    }

    public ReportRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ReportRecycleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getFirstVisiblePosition() {
        // With no layout manager, or one of another kind, no branch runs and 0 is returned.
        int ret = 0;
        try {
            LayoutManager layoutManager = getLayoutManager();
            int[] pos = null;
            if (layoutManager instanceof LinearLayoutManager) {
                ret = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            }
            // GridLayoutManager extends LinearLayoutManager, so the first branch has already run
            // for a grid and this one gives the same position again.
            if (layoutManager instanceof GridLayoutManager) {
                ret = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
            }
            if (layoutManager instanceof StaggeredGridLayoutManager) {
                // Passing null lets the manager allocate an array with one entry per span; a span
                // with no visible item holds -1.
                pos = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
                // Takes the smallest position over the spans, starting from -1 as "none yet": [5,
                // 3, -1] gives 3, and all -1 stays -1.
                ret = -1;
                for (int i = 0; i < pos.length; i++) {
                    if (pos[i] != -1) {
                        if (ret > pos[i] || ret == -1) {
                            ret = pos[i];
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return ret;
    }

    @Override
    public int getLastVisiblePosition() {
        int ret = 0;
        try {
            LayoutManager layoutManager = getLayoutManager();
            int[] pos = null;
            if (layoutManager instanceof LinearLayoutManager) {
                ret = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            }
            if (layoutManager instanceof GridLayoutManager) {
                ret = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
            }
            if (layoutManager instanceof StaggeredGridLayoutManager) {
                // Takes the largest position over the spans starting from 0: [7, 9, -1] gives 9,
                // and all -1 gives 0.
                pos = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
                for (int i = 0; i < pos.length; i++) {
                    if (pos[i] != -1) {
                        if (ret < pos[i]) {
                            ret = pos[i];
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
