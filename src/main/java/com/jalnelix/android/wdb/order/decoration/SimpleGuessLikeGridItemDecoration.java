/*
 * Adds horizontal side margins to a grid. After the base class computes its offsets, single-column
 * items in the first column get sideOffset on the left, those in the last column get it on the
 * right, and those in between get none. Items spanning several columns keep the base offsets.
 */
package com.jalnelix.android.wdb.order.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.utils.DensityUtils;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.BaseItemDecoration;

/**
 * 猜你喜欢卡片间距
 *
 */
public class SimpleGuessLikeGridItemDecoration extends BaseItemDecoration {
    int sideOffset;

    public SimpleGuessLikeGridItemDecoration(Context context, int spanCount) {
        super(spanCount);
        sideOffset = DensityUtils.dip2px(context, 11.5F);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        if (view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {

            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();

            //当前item只占一列
            if (lp.getSpanSize() == 1) {

                int spanIndex = lp.getSpanIndex();

                // With a spanCount of 1, index 0 takes the first branch, so a one-column grid gets
                // only a left margin.
                spanIndex = spanIndex % spanCount;

                // Each branch replaces all four sides set by super, so the base top and bottom
                // offsets are dropped for single-column items.
                if (spanIndex == 0) {
                    //最左边
                    outRect.set(sideOffset, 0, 0, 0);
                } else if (spanIndex == spanCount - 1) {
                    //最右边
                    outRect.set(0, 0, sideOffset, 0);
                } else {
                    outRect.set(0, 0, 0, 0);
                }
            }
        }
    }
}
