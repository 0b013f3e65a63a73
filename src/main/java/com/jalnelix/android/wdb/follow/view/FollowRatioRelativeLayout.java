/*
 * RelativeLayout that derives one side from the other using ratio, defined as height divided by
 * width. Both ratio and heightAdapt (default true) come from XML. heightAdapt picks whether height
 * follows width or width follows height. A ratio of 0 or less, including the default when no
 * attributes are given, falls back to plain RelativeLayout measuring.
 */
package com.jalnelix.android.wdb.follow.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.jalnelix.android.wdb.follow.R;

/**
 * 可按照ratio属性指定的比例，确定宽和高
 */
public class FollowRatioRelativeLayout extends RelativeLayout {
    private float ratio = 0;//height/width

    // when layout both height and width, use this option to select one(width or
    // height).
    private boolean heightAdapt = true;

    public FollowRatioRelativeLayout(Context context) {
        this(context, null);
    }

    public FollowRatioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.wdb_follow_radio_layout_style);
            ratio = a.getFloat(R.styleable.wdb_follow_radio_layout_style_wdb_follow_layout_ratio, 0);
            // height_adapt defaults to true, so layouts that set only a ratio size the height from
            // the width.
            heightAdapt = a.getBoolean(R.styleable.wdb_follow_radio_layout_style_wdb_follow_layout_height_adapt, true);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        // This block only logs the height mode; it does not affect sizing.
        if (heightSpecMode == MeasureSpec.EXACTLY || heightSpecMode == MeasureSpec.AT_MOST) {
            boolean isExactyle = heightSpecMode == MeasureSpec.EXACTLY;
            boolean isAtMost = heightSpecMode == MeasureSpec.AT_MOST;
            Log.i("layout_dev", "isExactyle:" + isExactyle + "__is_atMost:" + isAtMost);
        }

        // The positive check also keeps the width branch from dividing by zero.
        if (ratio > 0) {
            if (heightAdapt) {
                int widthSize = MeasureSpec.getSize(widthMeasureSpec);
                // A width of 400 with ratio 0.75 gives 300.5, cast to 300.
                int heightSize = (int) (widthSize * ratio + 0.5f);
                int heightSizeSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
                // The EXACTLY height means the children are measured against a fixed height
                // whatever the parent asked for.
                super.onMeasure(widthMeasureSpec, heightSizeSpec);
            } else {
                // The width is height / ratio, the same aspect as the height-adapt branch. For
                // example, a height of 300 with ratio 0.5 gives a width of 600.
                int heightSize = MeasureSpec.getSize(heightMeasureSpec);
                int widthSize = (int) (heightSize / ratio + 0.5f);
                int widthSizeSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
                // Only the width is forced; the original height spec goes to the parent class
                // unchanged.
                super.onMeasure(widthSizeSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }
}
