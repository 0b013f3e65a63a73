/*
 * Spaces a staggered grid after a number of leading headers. Each item gets a full 8dp gap on its
 * outer side, half of that on its inner side, and half above and below, so adjacent columns end up
 * one full gap apart.
 */
package com.jalnelix.android.wdb.buyertip.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.BaseItemDecoration;

import melrelor.buyertip.AppUtil2;

public class StaggeredGridSpacingDecoration extends BaseItemDecoration {
    /**
     * Adapter positions below this count keep only the base class offsets; 0 skips none.
     */
    private int headerCount = 0;
    private int spacingPx = 0;

    public StaggeredGridSpacingDecoration(int space) {
        super(space);
    }

    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }

    /**
     * 头部之后的条目：屏幕边缘留整份间距，两列之间各留半份
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        if (position < headerCount) {
            return;
        }

        // Resolved from the first non-header item and cached; e.g. 24px at density 3 gives 12px
        // halves.
        if (spacingPx == 0) {
            spacingPx = AppUtil2.DensityUtil.dpToPx(parent.getContext(), 8);
        }

        StaggeredGridLayoutManager.LayoutParams lp =
                (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        int spanIndex = lp.getSpanIndex();

        // Even span indexes count as the left column, odd ones as the right.
        if (spanIndex % 2 == 0) {
            //左列
            outRect.left = spacingPx;
            outRect.right = spacingPx / 2;
            outRect.top = spacingPx / 2;
            outRect.bottom = spacingPx / 2;
        } else {
            //右列
            outRect.left = spacingPx / 2;
            outRect.right = spacingPx;
            outRect.top = spacingPx / 2;
            outRect.bottom = spacingPx / 2;
        }
    }
}
