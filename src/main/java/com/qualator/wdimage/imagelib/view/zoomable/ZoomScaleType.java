package com.qualator.wdimage.imagelib.view.zoomable;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * A scale type that places the image itself (getTransformImpl, given the scales that fit the image to the parent on
 * each axis) and adds the user's zoom there; it answers the image's bounds and its base transform without the zoom.
 */
public abstract class ZoomScaleType extends ZoomableScaleType {

    public ZoomController getZoomController() {
        return getZoomableGestureHelper();
    }

    public abstract RectF getImageBounds(RectF out);

    public abstract Matrix getBaseTransform(Matrix out);

    public abstract void getTransformImpl(Matrix outTransform, Rect parentBounds, int imageWidth, int imageHeight,
                                          float focusX, float focusY, float scaleX, float scaleY);

    @Override
    public Matrix getTransform(Matrix outTransform, Rect parentRect, int childWidth, int childHeight,
                               float focusX, float focusY) {
        this.parentRect.set(parentRect);
        this.childWidth = childWidth;
        this.childHeight = childHeight;
        this.focusX = focusX;
        this.focusY = focusY;
        getTransformImpl(outTransform, parentRect, childWidth, childHeight, focusX, focusY,
                (float) parentRect.width() / childWidth, (float) parentRect.height() / childHeight);
        return outTransform;
    }

    @Override
    protected Matrix computeInitMatrix(Matrix outMatrix, Rect parentRect, int childWidth, int childHeight,
                                       float focusX, float focusY) {
        getTransformImpl(outMatrix, parentRect, childWidth, childHeight, focusX, focusY,
                (float) parentRect.width() / childWidth, (float) parentRect.height() / childHeight);
        return getBaseTransform(outMatrix);
    }

    @Override
    public RectF getChildSize(RectF outRect) {
        return getImageBounds(outRect);
    }
}
