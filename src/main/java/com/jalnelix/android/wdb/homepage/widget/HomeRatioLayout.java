/*
 * Sizes a RelativeLayout so that it keeps the card_ratio attribute, read as height divided by
 * width. Normally the height follows the given width; once a measure pass brings an exact height,
 * the width is derived from that height instead.
 */
package com.jalnelix.android.wdb.homepage.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenvolin.qualator.buyer.R;

/**
 * 高度随宽度变化的容器
 */

public class HomeRatioLayout extends RelativeLayout {
    /**
     * Height/width, whichever side drives the size. 0 or below disables the ratio.
     */
    private float ratio = 0;
    private boolean matchWidth = true;

    public HomeRatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HomeRatioLayout);
            ratio = a.getFloat(R.styleable.HomeRatioLayout_card_ratio, 0);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.EXACTLY) {
            // The switch is one-way: matchWidth is never set back to true, so later passes keep
            // deriving width from height.
            matchWidth = false;
        }
        if (ratio > 0) {
            if (matchWidth) {
                // Rounded to the nearest pixel: width 1000 with ratio 0.5625 gives 562.5 + 0.5, so
                // the height is 563.
                int newHeight = (int) (View.MeasureSpec.getSize(widthMeasureSpec) * ratio + 0.5f);
                super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(newHeight, View.MeasureSpec.EXACTLY));
            } else {
                // A height of 600 with ratio 0.75 gives a width of 800.
                int newWidth = (int) (View.MeasureSpec.getSize(heightMeasureSpec) / ratio + 0.5f);
                super.onMeasure(View.MeasureSpec.makeMeasureSpec(newWidth, View.MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
