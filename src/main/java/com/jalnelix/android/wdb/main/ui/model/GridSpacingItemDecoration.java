/*
 * Sets item offsets in a grid of spanCount columns from four spacings given through setSpacing,
 * which stay zero until it is called. The position subtracts the size of the base class's
 * nonDecorationList before the column is worked out. The left and right shares change by column so
 * every column gets the same total horizontal space. The first row gets no top offset.
 */
package com.jalnelix.android.wdb.main.ui.model;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.BaseItemDecoration;

public class GridSpacingItemDecoration extends BaseItemDecoration {
    private int leftSpacing;
    private int rightSpacing;
    private int topSpacing;
    private int bottomSpacing;


    public GridSpacingItemDecoration(int spanCount) {
        super(spanCount);
    }

    /**
     * Values are rounded to whole pixels, because Rect offsets are ints.
     */
    public void setSpacing(float left, float right, float top, float bottom) {
        leftSpacing = Math.round(left);
        rightSpacing = Math.round(right);
        topSpacing = Math.round(top);
        bottomSpacing = Math.round(bottom);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view) - (nonDecorationList == null ? 0 : nonDecorationList.size());
        int column = position % spanCount;

        //1.第几列*每列间距/总列数  2.(第几列+1)*每列间距/总列数
        outRect.left = leftSpacing - column * leftSpacing / spanCount;
        outRect.right = (column + 1) * rightSpacing / spanCount;

        // Positions below spanCount are the first row, which has no top gap.
        if (position < spanCount) {
            outRect.top = 0;
        } else {
            outRect.top = topSpacing;
        }
        outRect.bottom = bottomSpacing;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }
}
