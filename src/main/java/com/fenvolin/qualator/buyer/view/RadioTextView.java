/*
 * Text view whose height is set to the measured width times scale, rounded to the nearest pixel,
 * after normal measuring. The parent's height spec and the text's own height do not limit it.
 * scale comes from attribute 0 of the RadioImageView styleable or from setScale, which requests a
 * new layout.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.appcompat.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.fenvolin.qualator.buyer.R;

public class RadioTextView extends AppCompatTextView {
    private float scale = 1;//比例
    private int width,height;//实际宽高
    public RadioTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(attrs != null){
            TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.RadioImageView);
            scale = mTypedArray.getFloat(0, 1);
            mTypedArray.recycle();
        }
    }

    public RadioTextView(Context context) {
        this(context,null);
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        // For example, width 200 and scale 1.5 give height 300. getmWidth and getmHeight return
        // these values from the last measure, or 0 before one.
        height = (int) (width * scale +0.5f);
        setMeasuredDimension(width,height);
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

    public int getmHeight() {
        return height;
    }
}
