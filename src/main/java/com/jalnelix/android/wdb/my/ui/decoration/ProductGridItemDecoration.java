/*
 * Sets the side and bottom spacing for items in a three-column grid so that every column ends up
 * the same width. The outer columns get a wide edge on their outer side and a small, possibly
 * negative inset on their inner side, and the middle column gets the remainder on both sides.
 */
package com.jalnelix.android.wdb.my.ui.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.utils.DensityUtils;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.BaseItemDecoration;

public class ProductGridItemDecoration extends BaseItemDecoration {

    int edgeSpacing;
    int gapSpacing;

    public ProductGridItemDecoration(Context context, int spanCount) {
        super(spanCount);
        edgeSpacing = DensityUtils.dip2px(context, 15);
        gapSpacing = DensityUtils.dip2px(context, 6);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (spanCount == 3) {
            // If the spacings come out as 30 and 12 px, gap is (int)(8 − 10) = −2, giving the
            // columns 30/−2, 14/14 and −2/30: each totals 28 px and neighbouring columns sit 12 px
            // apart.
            int gap = (int) (gapSpacing * (2.0 / 3) - edgeSpacing * (1.0 / 3));
            if (view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
                GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();
                // Items spanning the whole row keep only the base offsets and get no bottom
                // spacing from here.
                if (layoutParams.getSpanSize() == spanCount) {
                    return;
                }
                if (layoutParams.getSpanIndex() == 0) {
                    outRect.set(edgeSpacing, 0, gap, gapSpacing);
                } else if (layoutParams.getSpanIndex() == 2) {
                    outRect.set(gap, 0, edgeSpacing, gapSpacing);
                } else {
                    outRect.set(gapSpacing - gap, 0, gapSpacing - gap, gapSpacing);
                }
            }
        }
    }
}
