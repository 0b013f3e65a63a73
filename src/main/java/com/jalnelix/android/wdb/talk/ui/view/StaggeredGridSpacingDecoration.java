/*
 * Spaces the items of a two-column staggered grid. Each item gets a wide outer margin at the
 * screen edge, a narrow inner margin toward the other column, and a top gap; full-span items get
 * nothing.
 */
package com.jalnelix.android.wdb.talk.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.BaseItemDecoration;

public class StaggeredGridSpacingDecoration extends BaseItemDecoration {
    Context context;
    int outerSpacing;
    int innerSpacing;
    int verticalSpacing;

    public StaggeredGridSpacingDecoration(Context context) {
        // The base class is passed 2 and 10 dp converted to pixels, but getItemOffsets below never
        // calls super, so base offsets do not apply to items.
        super(2, AppUtil.DensityUtil.dip2px(context, 10));
        this.context = context;
        this.outerSpacing = AppUtil.DensityUtil.dip2px(context, 12);
        this.innerSpacing = AppUtil.DensityUtil.dip2px(context, 4.5f);
        this.verticalSpacing = AppUtil.DensityUtil.dip2px(context, 9);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The cast assumes the RecyclerView uses a StaggeredGridLayoutManager.
        StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams)view.getLayoutParams();

        int spanIndex = params.getSpanIndex();

        // Full-width items such as headers return before any offset is set.
        if (params.isFullSpan()) {
            return;
        }

        // Even spans are the left column: 12 dp outside and 4.5 dp inside. Odd spans mirror this,
        // so the two columns are separated by 4.5 + 4.5 = 9 dp, which matches the 9 dp vertical
        // gap.
        if (spanIndex % 2 == 0) {
            outRect.left = outerSpacing;
            outRect.right = innerSpacing;
            outRect.top = verticalSpacing;
        } else if (spanIndex % 2 == 1) {
            outRect.left = innerSpacing;
            outRect.right = outerSpacing;
            outRect.top = verticalSpacing;
        }
    }
}
