/*
 * Image view that keeps a fixed size ratio: height is scale times width, or, when has_width is
 * false, width is height divided by scale. Both settings come from the RadioImageView styleable
 * attributes and default to 1 and true.
 */
package com.jalnelix.android.wdb.my.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.fenvolin.qualator.buyer.R;
import com.qualator.wdimage.imagelib.view.WdImageView;

@Deprecated
public class RadioImageView extends WdImageView {

    private float scale = 1f;

    private int measuredWidth;
    private int measuredHeight;

    private boolean hasWidth = true;

    public RadioImageView(Context context) {
        this(context, null);
    }

    public RadioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With no attributes, as from the one-argument constructor, the defaults stand, giving a
        // square sized from its width.
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RadioImageView);
            scale = array.getFloat(R.styleable.RadioImageView_radio_value, 1f);
            hasWidth = array.getBoolean(R.styleable.RadioImageView_has_width, true);
            array.recycle();
        }
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
        requestLayout();
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measurement gives the driving side, and the other side is rounded with
        // +0.5: width 200 at scale 1.5 gives height 300, and height 301 at scale 2 gives width
        // 151.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!hasWidth) {
            measuredHeight = getMeasuredHeight();
            measuredWidth = (int) (measuredHeight / scale + 0.5f);
        } else {
            measuredWidth = getMeasuredWidth();
            measuredHeight = (int) (measuredWidth * scale + 0.5f);
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public float getmRadio() {
        return scale;
    }

    /**
     * Both size getters return the values from the last onMeasure, and zero before the first pass.
     */
    public int getmWidth() {
        return measuredWidth;
    }

    public int getmHeight() {
        return measuredHeight;
    }
}
