/*
 * Spaces the cells of a grid with spanCount columns. Left gaps shrink and right gaps grow column
 * by column, so neighbouring cells share one full gap, and the first row gets no top gap.
 * Positions are counted after the entries in nonDecorationList. All spacing is 0 until setSpacing
 * stores it rounded to whole pixels.
 */
package com.jalnelix.android.wdb.main.ui.model;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.BaseItemDecoration;

public class NewUserGridItemDecoration extends BaseItemDecoration {


    private int spacingLeft;
    private int spacingRight;
    private int spacingTop;
    private int spacingBottom;

    public NewUserGridItemDecoration(int spanCount) {
        super(spanCount);
    }

    public void setSpacing(float left, float right, float top, float bottom) {
        this.spacingLeft = Math.round(left);
        this.spacingRight = Math.round(right);
        this.spacingTop = Math.round(top);
        this.spacingBottom = Math.round(bottom);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        //获取view 在adapter中的位置
        int position = parent.getChildAdapterPosition(view) - (nonDecorationList == null ? 0 : nonDecorationList.size());
        //获取view 所在的列
        int column = position % spanCount;

        //设置左边与右边的边距,以左边距为例：
        // 第一列的左边距为 间隔距离 设置的 值
        // 第二列开始，左边距逐渐减小
        outRect.left = spacingLeft - column * spacingLeft / spanCount;

        // 右边距设置，从第一列起逐渐增大，最后一列为设置的右间隔值
        outRect.right = (column + 1) * spacingRight / spanCount;
        // With spanCount 3 and 30 for both left and right, columns 0, 1 and 2 get left gaps 30,
        // 20, 10 and right gaps 10, 20, 30, so each inner gap is 10 + 20 = 30. Integer division
        // truncates when a spacing is not a multiple of spanCount. Positions below spanCount form
        // the first row.
        if (position < spanCount) {
            outRect.top = 0;
        } else {
            outRect.top = spacingTop;
        }

        // Every cell, the last row included, gets the bottom gap.
        outRect.bottom = spacingBottom;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }
}
