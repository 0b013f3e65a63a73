/*
 * Image view whose height is always its measured width times scale, rounded to the nearest pixel.
 * scale comes from the ratio XML attribute (default 1, a square) or from setScale, and the size
 * from the last measure pass is kept for the getters.
 */
package com.jalnelix.android.wdb.follow.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.jalnelix.android.wdb.follow.R;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * 按照固定比例设定高度的ImageView
 */
public class FollowRadioImageView extends WdImageView {

    private float scale = 1.0f;// 1==square
    private int width;
    private int height;// the measured height of view.
    private final boolean heightAdapt = true;//height independently adapt

    public FollowRadioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attrs is null when the view is built in code, so scale stays 1.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.wdb_follow_radio_layout_style);
            scale = a.getFloat(R.styleable.wdb_follow_radio_layout_style_wdb_follow_layout_ratio, 1.0f);
            a.recycle();
        }

    }

    public FollowRadioImageView(Context context) {
        this(context, null);
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
        // requestLayout makes the next measure pass use the new ratio.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super call sets the width; the height it picks is then replaced.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        width = getMeasuredWidth();
        // A width of 301 with scale 0.75 gives 225.75, plus 0.5 gives 226.25, cast to 226.
        height = (int) (width * scale + 0.5f);
        setMeasuredDimension(width, (int) (width * scale + 0.5f));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public float getmRadio() {
        return scale;
    }

    public int getmWidth() {
        return width;
    }

    /**
     * Returns 0 until the first measure pass.
     */
    public int getmHeight() {
        return height;
    }

}
