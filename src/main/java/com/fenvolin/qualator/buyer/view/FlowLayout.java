/*
 * ViewGroup that places children left to right and wraps to a new row when the next child would
 * pass the right padding edge. Each row is as tall as its tallest child. onMeasure and onLayout
 * apply the same wrap rule, with horizontalSpacing between children and verticalSpacing between
 * rows. In single-line mode, onMeasure records the first child that does not fit. onLayout then
 * stops at that child and notifies the SingleLineFillListener.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.qualator.buyer.R;

/**
 * FlowLayout 自适应的流式布局
 *  0）最小单位是view，
 *  1）behaves like "one or more lines", 行、列方式布局并存.
 *  2) 行优先排列，行高度取自各view高度的最大值，最后一行的高度可能不一致
 *
 *
 */
public class FlowLayout extends ViewGroup {

    public int verticalSpacing = 0;
    public int horizontalSpacing = 0;
    private int childHeight = 0;

    /**
     * Whether in single line
     */
    private boolean singleLine = false;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);

        // Styleable entries are read by index: 0 is horizontal spacing, 1 is vertical spacing and
        // 2 is the single-line flag.
        verticalSpacing = a.getDimensionPixelSize(1, 0);
        horizontalSpacing = a.getDimensionPixelSize(0, 0);
        singleLine = a.getBoolean(2, false);

        a.recycle();
    }

    /**
     * break index
     */
    private int singleLineBreakIndex;
    /**
     * Listener fired from each layout pass that stops at a recorded break.
     */
    private SingleLineFillListener singleLineFillListener;

    public void setSingleLineFillListener(SingleLineFillListener listener) {
        this.singleLineFillListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        singleLineBreakIndex = 0;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit there is nothing to wrap against. Measuring falls back to
        // ViewGroup's default, and the children are not measured here.
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        final int count = getChildCount();
        final int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        final int startLeft = getPaddingLeft();

        int lineWidth = 0;
        int lineHeight = 0;
        int maxLineHeight = 0;

        int yPos = 0;

        int xPadding = horizontalSpacing;
        int yPadding = verticalSpacing;

        int x = startLeft;

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Each child may be as wide as the full content width, with unlimited height.
                final int childWidthSpec = MeasureSpec
                        .makeMeasureSpec((int) maxWidth, MeasureSpec.AT_MOST);
                final int childHeightSpec = MeasureSpec
                        .makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                child.measure(childWidthSpec, childHeightSpec);
                lineWidth = child.getMeasuredWidth();
                lineHeight = child.getMeasuredHeight();

                // action when the line feed is needed
                if (x + lineWidth > maxWidth + startLeft) {
                    if (singleLine) {
                        // Later children are neither measured nor counted in the height, and
                        // onLayout stops before them.
                        singleLineBreakIndex = i;
                        break;
                    }
                    // Example with content width 100, no padding and spacing 10: children 40 wide
                    // start at x 0 and 50. The third would end at 140, so it moves to a new row at
                    // yPos = row height + 10.
                    yPos += (maxLineHeight + yPadding);
                    maxLineHeight = 0;
                    x = startLeft;
                }

                maxLineHeight = Math.max(maxLineHeight, lineHeight);
                x += (lineWidth + xPadding);
            }
        }

        // Taken from the first child regardless of its visibility.
        childHeight = (getChildAt(0) != null) ? getChildAt(0).getMeasuredHeight() : 0;

        // height
        int unpadHeight = yPos + maxLineHeight;

        int height = unpadHeight + getPaddingTop() + getPaddingBottom();

        // The measured width is always the full width the spec offers, even in AT_MOST mode. The
        // height covers every row plus the vertical padding.
        setMeasuredDimension(maxWidth + getPaddingLeft() + getPaddingRight(), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        final int count = getChildCount();
        // The wrap test repeats with the width actually assigned, so positions match onMeasure
        // when the parent keeps the measured width.
        final int maxWidth = (r - l) - getPaddingLeft() - getPaddingRight();
        int xPos = getPaddingLeft();
        int yPos = getPaddingTop();

        int lineHeight = 0;
        int xPadding = horizontalSpacing;
        int yPadding = verticalSpacing;

        int left = xPos;
        int top = yPos;

        for (int i = 0; i < count; i++) {
            // A value of 0 means no break. onMeasure resets it and sets it when a line overflows
            // in single-line mode.
            if (singleLineBreakIndex != 0 && i == singleLineBreakIndex) {
                if (singleLineFillListener != null) {
                    singleLineFillListener.onSingleLineFill();
                }
                break;
            }
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                int childw = child.getMeasuredWidth();
                int childh = child.getMeasuredHeight();

                if (xPos + childw > maxWidth + getPaddingLeft()) {
                    yPos = yPos + lineHeight + yPadding;
                    lineHeight = 0;
                    xPos = getPaddingLeft();
                }

                left = xPos;
                top = yPos;

                int right = left + childw;
                int bottom = top + childh;

                child.layout(left, top, right, bottom);

                lineHeight = Math.max(lineHeight, childh);
                // Spacing is added after every child, including the last one on a row. It only
                // matters for the next child's wrap test.
                xPos = xPos + childw + xPadding;
            }
        }
    }

    /**
     * Height of the first child View plus the vertical spacing
     * @return the height of the child View
     */
    public int getChildHeight() {
        // Adding verticalSpacing gives the step from one row's top to the next, when rows share
        // the first child's height.
        return childHeight + verticalSpacing;
    }

    public void setSingleLine(boolean singleLine){
        // No relayout is requested here, so the flag takes effect on the next measure pass.
        this.singleLine = singleLine;
    }

    public interface SingleLineFillListener {
        void onSingleLineFill();
    }
}
