/*
 * Gives half-width items in a two-span staggered grid an outer-edge margin only, on the left for
 * span 0 and on the right for the other span. Inner edges, tops and full-span items keep whatever
 * outRect already holds.
 */
package com.jalnelix.android.wdb.homepage.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.BaseItemDecoration;

public class FeedSpacingItemDecoration extends BaseItemDecoration {
    public FeedSpacingItemDecoration(Context context) {
        super(2, AppUtil.DensityUtil.dip2px(context, 8f));
    }

    /**
     * space is in dp and is converted to pixels, so passing 8f matches the no-argument
     * constructor.
     */
    public FeedSpacingItemDecoration(Context context, float space) {
        super(2, AppUtil.DensityUtil.dip2px(context, space));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view
                .getLayoutParams();
        int spanIndex = lp.getSpanIndex();

        if (!lp.isFullSpan()) {
            if (spanIndex == 0) {
                outRect.left = spacing;
            } else {
                outRect.right = spacing;
            }
        }
    }
}
