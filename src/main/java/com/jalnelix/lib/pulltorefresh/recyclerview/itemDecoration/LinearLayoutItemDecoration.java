/*
 * Adds a gap under each RecyclerView item and paints that gap as a bar. getItemOffsets reserves
 * spacing pixels below each child unless its adapter position is in nonDecorationList. onDraw
 * fills the band from each child's bottom edge down by spacing, inset by the parent padding plus
 * leftMargin and rightMargin. The paint starts fully transparent, so no bar is visible until
 * setColor is called.
 */
package com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.lib.pulltorefresh.R;

public class LinearLayoutItemDecoration extends BaseItemDecoration {

    /**
     * 绘制线的 paint
     */
    protected Paint dividerPaint;

    /**
     * 左边
     */
    protected int leftMargin;
    /**
     * 右边
     */
    protected int rightMargin;

    public LinearLayoutItemDecoration(Context context) {
        super(0, (int) context.getResources().getDimension(R.dimen.wdb_feed_padding_bottom));
        dividerPaint = new Paint();
        dividerPaint.setColor(Color.parseColor("#00000000"));
    }

    /**
     * The null guard only matters if a subclass clears dividerPaint; the constructor always
     * creates it.
     */
    public void setColor(int color) {
        if (dividerPaint == null) {
            return;
        }

        dividerPaint.setColor(color);
    }

    public void setLeftMargin(int margin) {
        this.leftMargin = margin;
    }

    public void setRightMargin(int margin) {
        this.rightMargin = margin;
    }

    /**
     * Takes effect on the next layout and draw pass, because getItemOffsets and onDraw both read
     * spacing each time they run.
     */
    public void setDivideHeight(int divideHeight) {
        this.spacing = divideHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int adapterPosition = parent.getChildAdapterPosition(view);

        // 判断是否用该 item 下预留宽度下绘制下划线
        if (nonDecorationList != null && nonDecorationList.contains(adapterPosition)) {
            // Zero keeps a listed position from reserving any gap. The early return leaves the
            // base-class offsets for the other sides as they were set.
            outRect.bottom = 0;
            return;
        }
        outRect.bottom = spacing;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        int paddingLeft = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // Stops one short of the last attached child, so the bottom-most visible row keeps its gap
        // but gets no painted bar. With 5 children, bars are drawn under indices 0 to 3.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            float top = child.getBottom();
            float bottom = child.getBottom() + spacing;
            // The horizontal extent is the parent's content area narrowed by the two margins. For
            // example, padding 16, width 400 and margins 10 give a bar from 26 to 374.
            c.drawRect(paddingLeft + leftMargin, top, right - rightMargin, bottom, dividerPaint);
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Adds a paint comparison on top of whatever the base class compares.
        return super.equals(obj) && ((LinearLayoutItemDecoration) obj).dividerPaint.equals(
                dividerPaint);
    }

}
