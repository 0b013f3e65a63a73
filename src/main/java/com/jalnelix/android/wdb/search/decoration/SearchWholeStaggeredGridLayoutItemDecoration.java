/*
 * Adds horizontal spacing to a staggered grid's items depending on which column they fall in. The
 * first column gets spacing on its left edge. Every other column gets it on its right edge.
 * Full-span items get none of this spacing. The spacing is the pixel value dip2px returns for 7dp,
 * passed to the base decoration with 2.
 */
package com.jalnelix.android.wdb.search.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.BaseItemDecoration;

/**
 * Function: itemDecoration
 */

public class SearchWholeStaggeredGridLayoutItemDecoration extends BaseItemDecoration {

    public SearchWholeStaggeredGridLayoutItemDecoration(Context context) {
        super(2, AppUtil.DensityUtil.dip2px(context, 7.0F));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The cast assumes the RecyclerView uses a StaggeredGridLayoutManager; other layout params
        // would throw ClassCastException.
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        int spanIndex = layoutParams.getSpanIndex();
        // Full-span items report span index 0 as well, so this check keeps them from picking up
        // the left spacing.
        if (!layoutParams.isFullSpan()) {
            if (spanIndex == 0) {
                outRect.left = spacing;
            } else {
                outRect.right = spacing;
            }
        }
    }
}
