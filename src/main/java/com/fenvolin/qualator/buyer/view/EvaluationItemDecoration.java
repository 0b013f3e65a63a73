package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.LinearLayoutItemDecoration;

/**
 * The divider of the evaluation list: a line of lineSize under each item, inset by margin on both
 * sides, with the inset ends painted in the background colour.
 */
public class EvaluationItemDecoration extends LinearLayoutItemDecoration {
    private final Paint backgroundPaint = new Paint();

    public EvaluationItemDecoration(Context context) {
        super(context);
    }

    public void setColors(int backgroundColor, int lineColor) {
        backgroundPaint.setColor(backgroundColor);
        setColor(lineColor);
    }

    public void setLineSize(int lineSize) {
        setDivideHeight(lineSize);
    }

    public void setMargin(int margin) {
        setLeftMargin(margin);
        setRightMargin(margin);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            c.drawRect(left, child.getBottom(), right, child.getBottom() + spacing, backgroundPaint);
        }
        super.onDraw(c, parent, state);
    }
}
