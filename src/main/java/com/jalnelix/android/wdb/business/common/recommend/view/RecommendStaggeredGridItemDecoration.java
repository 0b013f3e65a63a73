/*
 * Adds left and right insets to cards in a two- or three-column grid, so the outer columns keep a
 * wider edge margin and neighbouring cards are separated by a narrower gap. getItemOffsets reads
 * the span index from StaggeredGridLayoutManager or GridLayoutManager layout params. It leaves
 * full-width items to the base class and picks insets so that every column loses the same total
 * width. Any other span count gets only the base class offsets.
 */
package com.jalnelix.android.wdb.business.common.recommend.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.fenvolin.lib.utils.DensityUtils;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.BaseItemDecoration;

/**
 *
 * 两列/三列流式布局卡片左右间隔
 */
public class RecommendStaggeredGridItemDecoration extends BaseItemDecoration {
    private Paint mPaint;

    /**
     * Edge and inner margins in pixels, set from 12dp and 4.5dp in the constructor.
     */
    int marginOut;
    int marginIn;

    public RecommendStaggeredGridItemDecoration(Context context, int spanCount) {

        super(spanCount);
        marginOut = DensityUtils.dip2px(context, 12f);
        marginIn = DensityUtils.dip2px(context, 4.5f);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(0xFFFFFFFF);
        mPaint.setStyle(Paint.Style.FILL);
    }
    /**
     * Pixel margins are recomputed from the view's context on each call; whenever a column rule
     * applies, outRect.set also zeroes the top and bottom offsets the base class wrote.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int margin_out = DensityUtils.dip2px(view.getContext(), 12f);
        int margin_in = DensityUtils.dip2px(view.getContext(), 4.5f);
        // Two columns: the left column gets the edge margin then the inner margin, and the right
        // column the mirror, so both lose margin_out + margin_in and the gap between them is twice
        // margin_in.
        if (spanCount == 2) {
            if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams staggeredLayoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                // Full-span items keep only the base offsets.
                if (!staggeredLayoutParams.isFullSpan()) {
                    if (staggeredLayoutParams.getSpanIndex() == 0) {
                        outRect.set(margin_out, 0, margin_in, 0);
                    } else if (staggeredLayoutParams.getSpanIndex() == 1) {
                        outRect.set(margin_in, 0, margin_out, 0);
                    }
                }
            } else if (view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
                GridLayoutManager.LayoutParams gridLayoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();
                // An item covering every span counts as full width and keeps only the base
                // offsets.
                if (gridLayoutParams.getSpanSize() != spanCount) {
                    if (gridLayoutParams.getSpanIndex() == 0) {
                        outRect.set(margin_out, 0, margin_in, 0);
                    } else if (gridLayoutParams.getSpanIndex() == 1) {
                        outRect.set(margin_in, 0, margin_out, 0);
                    }
                }
            }
        }
        else if(spanCount == 3){
            // Chosen so the three columns lose equal width and each gap equals margin_in. Example
            // with margin_out 24 and margin_in 9: margin_side = (int)(6 - 8) = -2, and the middle
            // column gets 9 - (-2) = 11 on each side. Every column then totals 22, and each gap is
            // -2 + 11 = 9.
            int margin_side = (int) ((0.66666666666666663) * margin_in-((double)1/3) * margin_out);
            if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams staggeredLayoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                if (!staggeredLayoutParams.isFullSpan()) {
                    if (staggeredLayoutParams.getSpanIndex() == 0) {
                        outRect.set(margin_out, 0, margin_side, 0);
                    } else if (staggeredLayoutParams.getSpanIndex() == 2) {
                        outRect.set(margin_side, 0, margin_out, 0);
                    } else {
                        int margin_temp = margin_in - margin_side;
                        outRect.set(margin_temp, 0, margin_temp, 0);
                    }
                }
            } else if (view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
                GridLayoutManager.LayoutParams gridLayoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();
                if (gridLayoutParams.getSpanSize() != spanCount) {
                    if (gridLayoutParams.getSpanIndex() == 0) {
                        outRect.set(margin_out, 0, margin_side, 0);
                    } else if (gridLayoutParams.getSpanIndex() == 2) {
                        outRect.set(margin_side, 0, margin_out, 0);
                    } else {
                        int margin_temp = margin_in - margin_side;
                        outRect.set(margin_temp, 0, margin_temp, 0);
                    }
                }
            }
        }
    }
}
