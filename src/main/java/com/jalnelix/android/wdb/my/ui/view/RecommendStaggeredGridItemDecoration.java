/*
 * Spaces items horizontally in two- or three-column grids, for both staggered and regular grid
 * layout managers, so each column gets the same total side inset and the outer columns sit at the
 * 12dp edge. Vertical offsets are always zero, and other span counts get nothing beyond the base
 * offsets. Full-width items, detected by isFullSpan or by a span size equal to spanCount, are also
 * left with the base offsets.
 */
package com.jalnelix.android.wdb.my.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.fenvolin.lib.utils.DensityUtils;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.BaseItemDecoration;

public class RecommendStaggeredGridItemDecoration extends BaseItemDecoration {

    /**
     * These fields are filled in the constructor, but getItemOffsets works from locals of the same
     * names that it recomputes from each view's context.
     */
    int edgeSpacing;
    int gapSpacing;

    private Paint paint;

    public RecommendStaggeredGridItemDecoration(Context context, int spanCount) {
        super(spanCount);
        edgeSpacing = DensityUtils.dip2px(context, 12);
        gapSpacing = DensityUtils.dip2px(context, 4.5f);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int edgeSpacing = DensityUtils.dip2px(view.getContext(), 12);
        int gapSpacing = DensityUtils.dip2px(view.getContext(), 4.5f);
        if (spanCount == 2) {
            if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                if (layoutParams.isFullSpan()) {
                    return;
                }
                // With two columns, each gets the edge on its outer side and gapSpacing on its
                // inner side, so both total edge + gap and they sit twice gapSpacing apart; with
                // 24 and 9 px that is 24/9 and 9/24, 18 px apart. A span index other than 0 or 1
                // leaves outRect unchanged.
                if (layoutParams.getSpanIndex() == 0) {
                    outRect.set(edgeSpacing, 0, gapSpacing, 0);
                } else if (layoutParams.getSpanIndex() == 1) {
                    outRect.set(gapSpacing, 0, edgeSpacing, 0);
                }
            } else if (view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
                GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();
                if (layoutParams.getSpanSize() == spanCount) {
                    return;
                }
                if (layoutParams.getSpanIndex() == 0) {
                    outRect.set(edgeSpacing, 0, gapSpacing, 0);
                } else if (layoutParams.getSpanIndex() == 1) {
                    outRect.set(gapSpacing, 0, edgeSpacing, 0);
                }
            }
        } else if (spanCount == 3) {
            // This uses the same balancing for three columns: with 24 and 9 px, gap is (int)(6 −
            // 8) = −2, so the columns get 24/−2, 11/11 and −2/24, each 22 px in total and 9 px
            // apart.
            int gap = (int) (gapSpacing * (2.0 / 3) - edgeSpacing * (1.0 / 3));
            if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                if (layoutParams.isFullSpan()) {
                    return;
                }
                if (layoutParams.getSpanIndex() == 0) {
                    outRect.set(edgeSpacing, 0, gap, 0);
                } else if (layoutParams.getSpanIndex() == 2) {
                    outRect.set(gap, 0, edgeSpacing, 0);
                } else {
                    // Any span index other than 0 and 2 is treated as the middle column.
                    outRect.set(gapSpacing - gap, 0, gapSpacing - gap, 0);
                }
            } else if (view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
                GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();
                if (layoutParams.getSpanSize() == spanCount) {
                    return;
                }
                if (layoutParams.getSpanIndex() == 0) {
                    outRect.set(edgeSpacing, 0, gap, 0);
                } else if (layoutParams.getSpanIndex() == 2) {
                    outRect.set(gap, 0, edgeSpacing, 0);
                } else {
                    outRect.set(gapSpacing - gap, 0, gapSpacing - gap, 0);
                }
            }
        }
    }
}
