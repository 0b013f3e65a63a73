/*
 * Sets the left, right and top offsets for items in a two-span staggered grid. Each column's outer
 * edge gets the inherited spacing, 12dp by default, and its inner edge gets 4.5dp, so adjacent
 * columns sit 9dp apart. Full-span items keep whatever outRect already holds.
 */
package com.jalnelix.android.wdb.homepage.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.BaseItemDecoration;

/**
 * 处理两列瀑布流边界间距的decoration
 */

public class FeedEdgeItemDecoration extends BaseItemDecoration {

    /**
     * Inner-edge offset in pixels, filled in by initEdgeSpacing from 4.5dp.
     */
    private int edgeSpacing = 0;

    public FeedEdgeItemDecoration(Context context, int spacing) {
        super(2, spacing);
        initEdgeSpacing(context);
    }

    public FeedEdgeItemDecoration(Context context) {
        this(context, AppUtil.DensityUtil.dip2px(context, 12));
    }

    private void initEdgeSpacing(Context context) {
        edgeSpacing = AppUtil.DensityUtil.dip2px(context, 4.5f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // This cast requires a StaggeredGridLayoutManager; params from any other layout manager
        // throw ClassCastException.
        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view
                .getLayoutParams();
        int spanIndex = lp.getSpanIndex();

        if (!lp.isFullSpan()) {
            if (spanIndex == 0) {
                outRect.left = spacing;
                outRect.right = edgeSpacing;
            } else {
                outRect.right = spacing;
                outRect.left = edgeSpacing;
            }
            // The first two adapter positions get 7dp above them and all later ones get 9dp; an
            // unbound holder returns -1 and so takes 9dp.
            int position = parent.getChildViewHolder(view).getAdapterPosition();
            if (position == 0 || position == 1) {
                outRect.top = AppUtil.DensityUtil.dip2px(parent.getContext(), 7);
            } else {
                outRect.top = AppUtil.DensityUtil.dip2px(parent.getContext(), 9);
            }
        }
    }
}
