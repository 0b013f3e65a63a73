/*
 * Keeps a LinearLayout at a fixed ratio read from XML, where the ratio is height divided by width.
 * While the parent leaves the height unbounded, the height is derived from the given width. Once a
 * height spec arrives as EXACTLY or AT_MOST, the width is derived from the height instead, and
 * that choice stays for every later measure pass. A ratio of zero or less measures like a plain
 * LinearLayout.
 */
package com.jalnelix.android.wdb.homepage.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jalnelix.android.wdb.homepage.R;

/**
 * 宽高比的LinearLayout
 */
public class HomeRatioLinearLayout extends LinearLayout{

    /**
     * 宽高比
     */
    private float ratio = 0;
    /**
     * 按照宽度测量
     */
    private boolean measureByWidth = true;

    public HomeRatioLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.wdb_homepage_HomeRatioLinearLayout);
            // The ratio defaults to 0, which leaves sizing entirely to LinearLayout.
            ratio = a.getFloat(R.styleable.wdb_homepage_HomeRatioLinearLayout_wdb_homepage_layout_ratio, 0);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // An UNSPECIFIED height leaves the width-driven mode in place.
        if (heightMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.AT_MOST) {
            measureByWidth = false;
        }
        if (ratio > 0) {
            if (measureByWidth) {
                final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
                // Adding 0.5 rounds to the nearest pixel: width 333 and ratio 0.5 give 166.5 +
                // 0.5, stored as 167.
                final int heightSize = (int) (widthSize * ratio + 0.5f);

                // The width spec passes through unchanged; only the height is forced to an exact
                // size.
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(heightSize,
                        MeasureSpec.EXACTLY));
            }else{
                final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
                // The width is height / ratio, the same aspect as the width branch: height 200 and
                // ratio 0.5 give width 400.
                final int widthSize = (int) (heightSize / ratio + 0.5f);

                super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), heightMeasureSpec);

            }
        }else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
