/*
 * Image view whose measured size keeps a height-to-width ratio of scale, taken from XML or
 * setScale. onMeasure lets the parent measure first and then derives one side from the other:
 * height from width by default, or width from height when widthFirst is false. The result is
 * stored for getmWidth and getmHeight.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.fenvolin.qualator.buyer.R;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * 可以调整适合的比例布局
 */
@Deprecated
public class RadioImageView extends WdImageView {
    /**
     * This is attribute 0 of the RadioImageView styleable, and the default of 1 gives a square.
     */
    private float scale = 1;//比例
    private int width,height;//实际宽高
    private boolean widthFirst = true;//宽度还是高度为基础

    public RadioImageView(Context context,
                          AttributeSet attrs) {
        super(context, attrs);
        if(attrs != null){
            TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.RadioImageView);
            scale = mTypedArray.getFloat(0, 1);
            widthFirst = mTypedArray.getBoolean(1,true);
            mTypedArray.recycle();
        }
    }

    public RadioImageView(Context context) {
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
        if(!widthFirst){
            height =  getMeasuredHeight();
            // For example, height 200 with scale 0.5 gives width 400. A scale of 0 gives Infinity,
            // which the int cast turns into Integer.MAX_VALUE.
            width = (int) (height /scale + 0.5f);
        }else{
            width = getMeasuredWidth();
            // For example, width 301 and scale 0.5 give 150.5, and adding 0.5 before truncating
            // rounds it to 151.
            height = (int) (width * scale +0.5f);
        }
        setMeasuredDimension(width,height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
    public float getmRadio() {
        return scale;
    }

    /**
     * These return the values from the last measure pass, or 0 before the first one.
     */
    public int getmWidth() {
        return width;
    }

    public int getmHeight() {
        return height;
    }
}
