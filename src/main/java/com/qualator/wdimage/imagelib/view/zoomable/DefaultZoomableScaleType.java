package com.qualator.wdimage.imagelib.view.zoomable;

import android.graphics.Matrix;
import android.graphics.Rect;

import com.facebook.drawee.drawable.ScalingUtils;

/**
 * Starts the image fitted in the view and centred; with focus crop it starts filling the view
 * around the focus point instead.
 */
public class DefaultZoomableScaleType extends ZoomableScaleType {

    private boolean focusCrop;

    public void setFocusCrop(boolean focusCrop) {
        this.focusCrop = focusCrop;
    }

    public boolean isFocusCrop() {
        return focusCrop;
    }

    @Override
    protected Matrix computeInitMatrix(Matrix outMatrix, Rect parentRect, int childWidth, int childHeight,
                                       float focusX, float focusY) {
        ScalingUtils.ScaleType base = focusCrop ? ScalingUtils.ScaleType.FOCUS_CROP : ScalingUtils.ScaleType.FIT_CENTER;
        return base.getTransform(outMatrix, parentRect, childWidth, childHeight, focusX, focusY);
    }
}
