/*
 * Lays out children left to right and wraps onto a new row when the next child would pass the
 * content width, with fixed pixel gaps between columns and rows. onMeasure runs the wrap pass to
 * compute the height and, in single-line mode, records in breakIndex the first child that does not
 * fit. onLayout repeats the same pass to place the children and stops at breakIndex, so both
 * methods must keep identical wrapping rules.
 */
package com.jalnelix.transaction.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.transaction.R;

public class TransactionFlowLayout extends ViewGroup {
    /**
     * 单行模式下被截断的子 View 下标
     */
    private int breakIndex;
    /**
     * 垂直间距
     */
    private int verticalSpace = 0;
    /**
     * 横向间距
     */
    private int horizontalSpace = 0;

    private boolean singleLine = false;

    public TransactionFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both gaps are read from XML in pixels and default to 0; the TypedArray is recycled once
        // they are read.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.lib_transaction_TransactionFlowLayout);
        verticalSpace = ta.getDimensionPixelSize(R.styleable.lib_transaction_TransactionFlowLayout_lib_transaction_flowVerticalSpace, 0);
        horizontalSpace = ta.getDimensionPixelSize(R.styleable.lib_transaction_TransactionFlowLayout_lib_transaction_flowHorizontalSpace, 0);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        breakIndex = 0;
        // With no width limit there is nothing to wrap against, so the base ViewGroup sizing is
        // used and children are not measured here.
        if (modeWidth == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {

            int count = getChildCount();
            int selfWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
            int selfHeight = 0;

            int nowWidth = getPaddingLeft(), lineHeight = 0;
            int minLeft = getPaddingLeft();
            for (int i = 0; i < count; i++) {
                View v = getChildAt(i);
                if (v.getVisibility() == View.GONE)
                    continue;

                // Each child may be at most the content width; a height spec of 0 is UNSPECIFIED,
                // so children choose their own height.
                v.measure(MeasureSpec.makeMeasureSpec(selfWidth, MeasureSpec.AT_MOST), 0);
                int width = v.getMeasuredWidth();
                int height = v.getMeasuredHeight();

                // Only the child's own width is tested, so the gap added after each child only
                // separates items. Example: padding 10, content width 300, gap 8 and three 100px
                // children give 10, then 118, then 226, and 226+100 > 310 wraps the third.
                if (nowWidth + width > minLeft + selfWidth) {
                    if(singleLine){
                        breakIndex = i;
                        break;
                    }else{
                        selfHeight += (lineHeight + verticalSpace);
                        lineHeight = 0;
                        nowWidth = minLeft;
                    }
                }
                nowWidth += (width + horizontalSpace);
                lineHeight = Math.max(lineHeight, height);
            }

            // The last row is added only here; the width is always the full spec size.
            selfHeight += lineHeight + getPaddingTop() + getPaddingBottom();
            setMeasuredDimension(selfWidth + getPaddingLeft() + getPaddingRight(), selfHeight);
        }
    }

    @Override
    protected void onLayout(boolean hasChanged, int l, int t, int r, int b) {
        // 就不记录每个View的位置再去布局了，直接布局吧
        int count = getChildCount();
        int selfWidth = r - l - getPaddingLeft() - getPaddingRight();

        int nowWidth = getPaddingLeft(), lineHeight = 0;
        int minLeft = getPaddingLeft();
        int minTop = getPaddingTop();

        for (int i = 0; i < count; i++) {
            // Children from breakIndex onward are never laid out.
            if(breakIndex!=0 && i==breakIndex){
                return;
            }
            View v = getChildAt(i);

            if (v.getVisibility() == View.GONE)
                continue;

            int width = v.getMeasuredWidth();
            int height = v.getMeasuredHeight();

            if (nowWidth + width > minLeft + selfWidth) {
                minTop += (lineHeight + verticalSpace);
                lineHeight = 0;
                nowWidth = minLeft;
            }

            v.layout(nowWidth, minTop, nowWidth + width, minTop + height);

            lineHeight = Math.max(lineHeight, height);
            nowWidth += (width + horizontalSpace);
        }
    }

    /**
     * Takes effect on the next measure pass; this setter does not request one.
     */
    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
    }
}
