/*
 * Measures a single row in which the first child is 1.4 item widths wide and every other child is
 * one item width, with gap pixels between neighbours. onMeasure derives the item width from the
 * available width and the child count, then measures each child to an exact size. onLayout places
 * the children left to right from those measured widths. The first child is shifted down by
 * topGap, so the group is itemWidth plus topGap tall.
 */
package com.fenvolin.qualator.buyer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.qualator.buyer.util.AppUtil;

/**
 * 概要:自定义ViewGroup，首个子View较宽，其余子View等宽横向排列
 */
public class WdHomeOffNewViewGroup extends ViewGroup {
    private static final String TAG = WdHomeOffNewViewGroup.class.getSimpleName();
    private float gap = 3.5f;
    private float topGap = 3f;

    public WdHomeOffNewViewGroup(Context context) {
        super(context);
        initGaps(context);
    }

    public WdHomeOffNewViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGaps(context);
    }

    public WdHomeOffNewViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGaps(context);
    }

    /**
     * The setters convert their argument through dip2px, so this turns the defaults into converted
     * values. After construction the fields and getters hold the converted values, while the
     * setters still take unconverted input.
     */
    private void initGaps(Context context) {
        setGap(gap);
        setTopGap(topGap);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (i == 0) {
                // The first child is pushed down by topGap and ends at the bottom edge, so its height is
                // itemWidth, as measured. The other children span the full height.
                child.layout(0, roundToPixel(topGap), child.getMeasuredWidth(), b - t);
            } else {
                // The offset is the wide first child, plus the earlier regular children, plus one
                // gap for each child before this one. With a first child of 335, items of 239 and
                // a gap of 10, child 1 starts at 345 and child 2 at 594.
                int left = roundToPixel(getChildAt(0).getMeasuredWidth() + child.getMeasuredWidth() * (i - 1) + gap * i);
                child.layout(left,
                        0,
                        left + child.getMeasuredWidth(),
                        b - t);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int outsideWidth;
        if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.EXACTLY) {
            outsideWidth = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            // An UNSPECIFIED width falls back to the screen width.
            outsideWidth = getResources().getDisplayMetrics().widthPixels;
        }

        int itemWidth = computeItemWidth(outsideWidth);
        measureItems(itemWidth);
        setMeasuredDimension(outsideWidth, itemWidth + roundToPixel(topGap));
    }

    private void measureItems(int itemWidth) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (i == 0) {
                this.measureChild(child,
                        MeasureSpec.makeMeasureSpec(roundToPixel(itemWidth * 1.4f), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY));
            } else {
                this.measureChild(child,
                        MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(itemWidth + roundToPixel(topGap), MeasureSpec.EXACTLY));
            }
        }
    }

    private int computeItemWidth(int width) {
        int count = getChildCount();
        // Splits the width left after count-1 gaps into count-1+1.4 units. For example, width
        // 1080, 4 children and a gap of 10 px give (1080-30)/4.4 = 238.6, rounded to 239; the
        // first child then gets round(334.6) = 335.
        return roundToPixel((width - roundToPixel((count - 1) * gap)) / (count - 1 + 1.4f));
    }

    private int roundToPixel(float value) {
        // Adding 0.5 and then truncating rounds halves up for non-negative values.
        return (int)(value + 0.5);
    }

    public float getGap() {
        return gap;
    }

    public void setGap(float gap) {
        this.gap = AppUtil.DensityUtil.dip2px(getContext(), gap);
    }

    public float getTopGap() {
        return topGap;
    }

    public void setTopGap(float topGap) {
        this.topGap = AppUtil.DensityUtil.dip2px(getContext(), topGap);
    }

}
