/*
 * Gives each RecyclerView child fixed gaps: a left gap that differs for the first child, optional
 * extra left and right padding, and equal top and bottom gaps. Every size is turned from dp into
 * pixels once, in the constructor or a setter, so getItemOffsets only copies stored values.
 */
package com.jalnelix.android.wdb.im.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.business.tool.AppUtil;

/**
 * 列表间隔装饰器。
 * 第一个左间隔为10dp，其余左间隔为传入的值，上下间隔为8dp.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    Context context;

    int itemOffset;

    int firstItemOffset;

    int verticalOffset;

    int paddingLeft;

    /**
     * Stays 0, so there is no right gap, until setPaddingRight is called.
     */
    int paddingRight;

    public DividerItemDecoration(Context context, int horizontalDividerDp) {
        this.context = context;
        // horizontalDividerDp applies to every child after the first.
        itemOffset = AppUtil.DensityUtil.dip2px(context, horizontalDividerDp);
        firstItemOffset = AppUtil.DensityUtil.dip2px(context, 10);
        verticalOffset = AppUtil.DensityUtil.dip2px(context, 8);
    }

    /** An extra left gap for every item, in dp. */
    public void setPaddingLeft(int dp) {
        paddingLeft = AppUtil.DensityUtil.dip2px(context, dp);
    }

    /** A right gap for every item, in dp. */
    public void setPaddingRight(int dp) {
        paddingRight = AppUtil.DensityUtil.dip2px(context, dp);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Uses the layout position, so the first child laid out gets the 10dp gap.
        int position = parent.getChildLayoutPosition(view);
        if (position == 0) {
            outRect.left = firstItemOffset; // 边距
        } else {
            outRect.left = itemOffset;
        }
        // The extra padding adds to either gap; horizontalDividerDp 4 with setPaddingLeft(2) gives
        // 12dp at position 0 and 6dp after it, both in pixels.
        outRect.left += paddingLeft;
        outRect.right = paddingRight;
        outRect.top = verticalOffset;
        outRect.bottom = verticalOffset;
    }
}
