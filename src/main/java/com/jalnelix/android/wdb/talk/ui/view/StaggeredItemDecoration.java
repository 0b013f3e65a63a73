/*
 * Sets item insets for a two-column staggered grid. Each item gets a wide gap on its outer edge, a
 * narrow gap toward the other column, and a gap on top. Full-span items are given no insets by
 * this method. It relies on every child having StaggeredGridLayoutManager layout params, so the
 * grid must use that layout manager.
 */
package com.jalnelix.android.wdb.talk.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.BaseItemDecoration;

public class StaggeredItemDecoration extends BaseItemDecoration {

    Context context;
    int wideSpacing, narrowSpacing, topSpacing;

    public StaggeredItemDecoration(Context context) {
        super(2, AppUtil.DensityUtil.dip2px(context, 10));
        this.context = context;
        this.wideSpacing = AppUtil.DensityUtil.dip2px(context, 12);
        this.narrowSpacing = AppUtil.DensityUtil.dip2px(context, 4.5f);
        this.topSpacing = AppUtil.DensityUtil.dip2px(context, 9);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The cast needs the list to use StaggeredGridLayoutManager. Any other layout manager
        // makes it fail.
        StaggeredGridLayoutManager.LayoutParams lp =
                (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        int spanIndex = lp.getSpanIndex();
        if (!lp.isFullSpan()) {
            // Even spans are treated as the left column and odd spans as the right column.
            // Example: the left column gets 12dp on the left and 4.5dp on the right, and the right
            // column gets the mirror. Both columns sit 12dp from the list's edges with a 9dp gap
            // between them.
            switch (spanIndex % 2) {
                case 0:
                    outRect.left = wideSpacing;
                    outRect.right = narrowSpacing;
                    outRect.top = topSpacing;
                    break;
                case 1:
                    outRect.left = narrowSpacing;
                    outRect.right = wideSpacing;
                    outRect.top = topSpacing;
                    break;
            }
        }
    }
}
