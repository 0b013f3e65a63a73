/*
 * A zoomable drawee whose scale type scales the image by one uniform factor, centres it across,
 * pins it to the top and then applies the controller's zoom. getTransformImpl records the image
 * size and the pre-zoom matrix, which getImageBounds and getBaseTransform return; reset clears
 * both.
 */
package com.jalnelix.expcommunity.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.qualator.wdimage.imagelib.view.zoomable.RegionDecodeZoomableDrawee;
import com.qualator.wdimage.imagelib.view.zoomable.ZoomController;
import com.qualator.wdimage.imagelib.view.zoomable.ZoomScaleType;

public class FixRegionDecodeZoomableDrawee extends RegionDecodeZoomableDrawee {
    public FixRegionDecodeZoomableDrawee(Context context) {
        super(context);
        initFocus();
    }

    public FixRegionDecodeZoomableDrawee(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFocus();
    }

    /**
     * A focus point of x 0.5 and y 0 centres the image across and keeps its top edge in view.
     */
    private void initFocus() {
        getHierarchy().setActualImageFocusPoint(new PointF(0.5f, 0f));
    }

    @Override
    protected ZoomScaleType createZoomableScaleType() {
        return new FixRegionTransformState();
    }

    static class FixRegionTransformState extends ZoomScaleType{

        private int imageWidth;
        private int imageHeight;
        private Matrix savedMatrix = new Matrix();
        private boolean initialized = false;
        @Override
        public void reset() {
            if(getZoomController() != null){
                getZoomController().reset();
            }
            imageWidth = imageHeight = 0;
            savedMatrix.reset();
        }

        @Override
        public RectF getImageBounds(RectF out) {
            out.set(0, 0, imageWidth, imageHeight);
            return out;
        }

        @Override
        public Matrix getBaseTransform(Matrix out) {
            out.set(savedMatrix);
            return out;
        }

        @Override
        public void getTransformImpl(Matrix outTransform, Rect parentBounds, int imageWidth, int imageHeight, float focusX, float focusY, float scaleX, float scaleY) {
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;

            // Center horizontally, align to top, uniform scale by scaleX
            float scaledImageWidth = imageWidth * scaleX;
            // Adding 0.5 before the int cast rounds the offset to a whole pixel for non-negative
            // values; for example, parent left 0, width 1080 and a 500 px image at scale 2 give
            // (1080 - 1000) * 0.5 + 0.5 = 40.5, so dx is 40.
            float dx = (int) (parentBounds.left + (parentBounds.width() - scaledImageWidth) * 0.5f + 0.5f);
            float dy = 0;
            // scaleY is not used, so both axes take scaleX and the aspect ratio is kept.
            outTransform.setScale(scaleX, scaleX);
            outTransform.postTranslate(dx, dy);
            // Saved before the zoom is concatenated, so getBaseTransform returns only the fit
            // transform.
            savedMatrix.set(outTransform);

            ZoomController transform = getZoomController();
            if (transform != null && transform.getTransform() != null) {
                outTransform.postConcat(transform.getTransform());
            }
        }

        @Override
        public Object getState() {
            return null;
        }
    }
}
