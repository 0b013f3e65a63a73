/*
 * Adds a bottom gap below each RecyclerView item except the last one and any position listed in
 * the inherited nonDecorationList, on top of the offsets BaseItemDecoration already fills in. The
 * divider paint starts fully transparent and can be recolored later.
 */
package com.jalnelix.android.wdb.talk.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.BaseItemDecoration;

/**
 * item 下方添加间距
 */
public class BottomSpacingDecoration extends BaseItemDecoration {
    protected Paint dividerPaint;

    protected int leftOffset;
    protected int topOffset;

    public BottomSpacingDecoration(Context context) {
        super(0, 6);
        dividerPaint = new Paint();
        dividerPaint.setColor(Color.parseColor("#00000000"));
    }

    public void setDividerColor(int mNotTopColor) {
        if (dividerPaint == null) {
            return;
        }
        dividerPaint.setColor(mNotTopColor);
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    //获取每个itemView的偏移量
    @Override
    public void getItemOffsets(Rect outRect,
            View view,
            RecyclerView parent,
            RecyclerView.State state) {
        // The base offsets are computed first, so only outRect.bottom is overwritten here and the
        // other three sides keep the base values.
        super.getItemOffsets(outRect, view, parent, state);
        int pos = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter()
                .getItemCount();
        // The excluded list is checked before the last-item test. With 5 items, position 4 and any
        // listed position get 0, and position 2 gets spacing.
        if (nonDecorationList != null && nonDecorationList.contains(pos)) {
            outRect.bottom = 0;
        } else if (count - 1 == pos) {
            outRect.bottom = 0;
        } else {
            outRect.bottom = spacing;
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Equal only when the base check passes and both divider paints compare equal.
        return super.equals(obj) && ((BottomSpacingDecoration) obj).dividerPaint.equals(this.dividerPaint);
    }
}
