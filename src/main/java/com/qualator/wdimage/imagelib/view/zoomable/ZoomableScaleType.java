package com.qualator.wdimage.imagelib.view.zoomable;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.facebook.drawee.drawable.ScalingUtils;

/**
 * The scale type a zoomable view gives its hierarchy: the initial placement of the image
 * (getInitMatrix) followed by the gesture helper's zoom matrix. It is stateful, so the hierarchy
 * asks for the transform again whenever the zoom changed.
 */
public abstract class ZoomableScaleType implements ScalingUtils.ScaleType, ScalingUtils.StatefulScaleType {

    private ZoomableGestureHelper zoomableGestureHelper;
    protected final Rect parentRect = new Rect();
    protected int childWidth;
    protected int childHeight;
    protected float focusX = 0.5f;
    protected float focusY = 0.5f;
    private final float[] lastZoom = new float[9];

    public void setZoomableGestureHelper(ZoomableGestureHelper helper) {
        this.zoomableGestureHelper = helper;
    }

    public ZoomableGestureHelper getZoomableGestureHelper() {
        return zoomableGestureHelper;
    }

    /**
     * The initial placement of a childWidth x childHeight image in the parent rect.
     */
    protected abstract Matrix computeInitMatrix(Matrix outMatrix, Rect parentRect, int childWidth, int childHeight,
                                                float focusX, float focusY);

    @Override
    public Matrix getTransform(Matrix outTransform, Rect parentRect, int childWidth, int childHeight,
                               float focusX, float focusY) {
        this.parentRect.set(parentRect);
        this.childWidth = childWidth;
        this.childHeight = childHeight;
        this.focusX = focusX;
        this.focusY = focusY;
        computeInitMatrix(outTransform, parentRect, childWidth, childHeight, focusX, focusY);
        if (zoomableGestureHelper != null) {
            outTransform.postConcat(zoomableGestureHelper.getZoomMatrix());
        }
        return outTransform;
    }

    @Override
    public Object getState() {
        if (zoomableGestureHelper == null) {
            return null;
        }
        zoomableGestureHelper.getZoomMatrix().getValues(lastZoom);
        // A new string whenever the zoom matrix differs from the one used last time.
        return java.util.Arrays.toString(lastZoom);
    }

    public RectF getChildSize(RectF outRect) {
        outRect.set(0, 0, childWidth, childHeight);
        return outRect;
    }

    public Matrix getInitMatrix(Matrix outMatrix) {
        outMatrix.reset();
        if (childWidth > 0 && childHeight > 0) {
            computeInitMatrix(outMatrix, parentRect, childWidth, childHeight, focusX, focusY);
        }
        return outMatrix;
    }

    public void reset() {
        if (zoomableGestureHelper != null) {
            zoomableGestureHelper.reset();
        }
    }
}
