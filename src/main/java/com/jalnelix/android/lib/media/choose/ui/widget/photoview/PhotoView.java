package com.jalnelix.android.lib.media.choose.ui.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import melrelor.preview.ScalableView;

/**
 * An image view that fits its picture, zooms it with two fingers (1x to 3x), pans it when zoomed
 * and reports single taps.
 */
public class PhotoView extends AppCompatImageView implements ScalableView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private float scale = 1f;
    private float focusX;
    private float focusY;
    private float transX;
    private float transY;
    private int maxTouchCount;
    private OnViewTapListener viewTapListener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float newFocusX = detector.getFocusX();
                float newFocusY = detector.getFocusY();
                transX += (1 - scale) * (focusX - newFocusX);
                transY += (1 - scale) * (focusY - newFocusY);
                focusX = newFocusX;
                focusY = newFocusY;
                setScale(scale * detector.getScaleFactor());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (viewTapListener != null) {
                    viewTapListener.onViewTap(PhotoView.this, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale > MIN_SCALE) {
                    transX -= distanceX;
                    transY -= distanceY;
                    updateMatrix();
                    return true;
                }
                return false;
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.viewTapListener = listener;
    }

    @Override
    public float getScale() {
        return scale;
    }

    @Override
    public float getMinimumScale() {
        return MIN_SCALE;
    }

    /**
     * The most fingers down at once in the current gesture.
     */
    @Override
    public int getMaxTouchCount() {
        return maxTouchCount;
    }

    /**
     * Zooms to the given scale (kept within 1x to 3x); at 1x the picture is centered again.
     */
    public void setScale(float newScale) {
        scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, newScale));
        if (scale == MIN_SCALE) {
            transX = 0;
            transY = 0;
        }
        updateMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        scale = MIN_SCALE;
        transX = 0;
        transY = 0;
        if (baseMatrix != null) {
            fitBase();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitBase();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            maxTouchCount = 0;
        }
        maxTouchCount = Math.max(maxTouchCount, event.getPointerCount());
        boolean handled = scaleDetector.onTouchEvent(event);
        handled |= gestureDetector.onTouchEvent(event);
        if (scale > MIN_SCALE && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return handled || super.onTouchEvent(event);
    }

    private void fitBase() {
        Drawable drawable = getDrawable();
        int viewW = getWidth();
        int viewH = getHeight();
        baseMatrix.reset();
        if (drawable != null && viewW > 0 && viewH > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            float dw = drawable.getIntrinsicWidth();
            float dh = drawable.getIntrinsicHeight();
            float fit = Math.min(viewW / dw, viewH / dh);
            baseMatrix.postScale(fit, fit);
            baseMatrix.postTranslate((viewW - dw * fit) / 2f, (viewH - dh * fit) / 2f);
        }
        focusX = viewW / 2f;
        focusY = viewH / 2f;
        updateMatrix();
    }

    private void updateMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postScale(scale, scale, focusX, focusY);
        drawMatrix.postTranslate(transX, transY);
        setImageMatrix(drawMatrix);
    }
}
