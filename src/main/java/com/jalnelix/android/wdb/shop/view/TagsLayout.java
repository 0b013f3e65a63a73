/*
 * Flow layout that places children left to right and wraps them onto new rows once a row's width
 * is used up, with horSpace between items and verSpace between rows. onMeasure measures the
 * children and counts wrapped lines, stopping at maxLines and storing in overflowIndex the child
 * that would start a row past the limit. onLayout repeats the same wrap test to position children
 * and, in single-line mode, stops at overflowIndex and fires the SingleLineFillListener. Both
 * passes share overflowIndex, so onLayout depends on the measure before it.
 */
package com.jalnelix.android.wdb.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.wdb.business.ui.FlowLayout;

public class TagsLayout extends ViewGroup {

    public int verSpace = 0;

    public int horSpace = 0;

    /**
     * Index of the first child cut off by maxLines; 0 also means nothing was cut off.
     */
    private int overflowIndex;
    private int firstChildHeight = 0;
    private int lineCount;
    private int maxLines = Integer.MAX_VALUE;
    private FlowLayout.SingleLineFillListener singleLineFillListener;

    public TagsLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setHorSpace(int horSpace) {
        this.horSpace = horSpace;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an UNSPECIFIED width there is no limit to wrap against, so the default ViewGroup
        // measure is used.
        if (measureMode != MeasureSpec.UNSPECIFIED) {
            int count = getChildCount();
            int width = MeasureSpec.getSize(widthMeasureSpec);
            width = width - getPaddingLeft() - getPaddingRight();
            int x = getPaddingLeft();
            int lineY = 0;
            int totalHeight = 0;
            lineCount = 0;
            overflowIndex = 0;
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() != GONE) {
                    // Children get at most the inner width and a height spec of 0 (UNSPECIFIED
                    // with size 0); a positive fixed width or height in the layout params then
                    // replaces the measured value.
                    child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), 0);
                    LayoutParams lp = child.getLayoutParams();
                    int widthMeasure = lp.width > 0 ? lp.width : child.getMeasuredWidth();
                    int heightMeasure = lp.height > 0 ? lp.height : child.getMeasuredHeight();
                    // x is where the next child would start, and it fits if its right edge stays
                    // within the inner right edge: with padding 10, inner width 300 and x = 138, a
                    // 150-wide child ends at 288 <= 310 and fits.
                    if (x + widthMeasure <= width + getPaddingLeft()) {
                        x += widthMeasure + horSpace;
                    } else {
                        x = getPaddingLeft();
                        lineCount++;
                        // Stops once the wrap count reaches maxLines, so the children from
                        // overflowIndex on add no height; with maxLines 1 only the first row is
                        // counted.
                        if (lineCount >= maxLines) {
                            overflowIndex = i;
                            break;
                        }
                        // Height is added only when a row closes; the row still open at the end is
                        // added after the loop.
                        totalHeight += lineY + verSpace;
                        lineY = 0;
                        x += widthMeasure + horSpace;
                    }
                    lineY = Math.max(lineY, heightMeasure);
                }
            }
            firstChildHeight = getChildAt(0) == null ? 0 : getChildAt(0).getMeasuredHeight();
            totalHeight += lineY + (getPaddingTop() + getPaddingBottom());
            // The measured width is always the full spec size, however narrow the rows are.
            int measuredWidth = getPaddingLeft() + width + getPaddingRight();
            setMeasuredDimension(measuredWidth, totalHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int width = r - l - getPaddingLeft() - getPaddingRight();

        int x = this.getPaddingLeft();
        int y = this.getPaddingTop();
        int lineY = 0;
        for (int i = 0; i < count; i++) {
            // Only in single-line mode does this pass stop at the cut-off child, leaving it and
            // later children unplaced, and notify the listener.
            if (overflowIndex != 0 && i == overflowIndex && 1 == maxLines) {
                if (singleLineFillListener != null) {
                    singleLineFillListener.onSingleLineFill();
                }
                return;
            }
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                LayoutParams lp = child.getLayoutParams();
                int widthMeasure = lp.width > 0 ? lp.width : child.getMeasuredWidth();
                int heightMeasure = lp.height > 0 ? lp.height : child.getMeasuredHeight();
                // Same fit test as onMeasure; a child that does not fit moves to the next row
                // before it is placed.
                if (x + widthMeasure > width + getPaddingLeft()) {
                    x = getPaddingLeft();
                    y += lineY + verSpace;
                    lineY = 0;
                }
                child.layout(x, y, x + widthMeasure, y + heightMeasure);
                lineY = Math.max(lineY, heightMeasure);
                x += widthMeasure + horSpace;
            }
        }
    }

    public void setSingleLine(boolean singleLine) {
        // true limits the layout to one line; false keeps the current maxLines.
        maxLines = singleLine ? 1 : maxLines;
    }
}
