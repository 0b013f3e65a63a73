package com.jalnelix.android.wdb.follow.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import com.jalnelix.android.wdb.follow.R;

/**
 * user case: xml process，设置ratio， 宽度可以设置为0dp或者 wrap_content.
 * <p>
 * The param 'specificWidth' provides an option to select expected width when
 * both layout width and height apply
 */
public class FollowRatioLayout extends LinearLayout {
    /**
     * A ratio of 0 or less skips ratio sizing, and the view measures like a plain LinearLayout.
     * XML defaults to 0.
     */
    protected float ratio = 0;

    // when layout both height and width, use this option to select one(width or
    // height).
    // default is true(select width)
    //设置layout宽度和高度，以此来选择精确匹配的宽度或高度
    private boolean measureByWidth = true;

    // true once a constructor has set measureByWidth explicitly
    private boolean measureModeSet = false;

    public FollowRatioLayout(Context context) {
        this(context, null);
    }

    public FollowRatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public FollowRatioLayout(Context context, float ratio) {
        this(context, null);
        this.ratio = ratio;
    }


    /**
     * specificWidth true sizes the height from the width. false sizes the width from the height.
     */
    public FollowRatioLayout(Context context, float ratio, boolean specificWidth) {
        this(context, null);
        this.ratio = ratio;
        this.measureByWidth = specificWidth;
        this.measureModeSet = true;
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.wdb_follow_radio_layout_style);
            ratio = a.getFloat(R.styleable.wdb_follow_radio_layout_style_wdb_follow_layout_ratio, 0);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        // An EXACTLY height sizes the width from the height for this pass, unless a
        // constructor chose the mode explicitly.
        boolean byWidth = measureByWidth;
        if (!measureModeSet && heightSpecMode == MeasureSpec.EXACTLY) {
            boolean isExactyle = heightSpecMode == MeasureSpec.EXACTLY;
            boolean isAtMost = heightSpecMode == MeasureSpec.AT_MOST;
            Log.i("layout_dev", "isExactyle:" + isExactyle + "__is_atMost:" + isAtMost);
            byWidth = false;
        }
        if (ratio > 0) {
            // The height is exact at width × ratio. For example, a width of 400 with ratio 0.5
            // gives a height of 200.
            if (byWidth) {
                int widthSize = MeasureSpec.getSize(widthMeasureSpec);
                int heightSize = (int) (widthSize * ratio + 0.5f);
                int heightSizeSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
                super.onMeasure(widthMeasureSpec, heightSizeSpec);
            } else {
                // Here the width is height / ratio, the same aspect as the width branch.
                // For example, a height of 200 with ratio 0.5 gives a width of 400.
                int heightSize = MeasureSpec.getSize(heightMeasureSpec);
                int widthSize = (int) (heightSize / ratio + 0.5f);
                int widthSizeSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
                super.onMeasure(widthSizeSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }
}
