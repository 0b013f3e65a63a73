/*
 * Preview GIF view that reports a fixed scale of 1 and 0 touches through ScalableView, so
 * FingerDragHelper treats it as always at its minimum scale and free to drag.
 */
package com.jalnelix.android.lib.media.choose.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.qualator.wdimage.imagelib.view.WdImageView;

import melrelor.preview.ScalableView;

/**
 * @Description: 预览的GIF控件
 */

public class PreGifImageView extends WdImageView implements ScalableView {
    public PreGifImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public PreGifImageView(Context context) {
        super(context);
    }

    public PreGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getMaxTouchCount() {
        // touchCount is private and never assigned in this class, so this returns 0.
        return touchCount;
    }

    @Override
    public float getMinimumScale() {
        // Minimum scale and current scale are both 1, so the "at minimum scale" check always
        // passes.
        return 1;
    }

    @Override
    public float getScale() {
        return 1;
    }

    private int touchCount;
}
