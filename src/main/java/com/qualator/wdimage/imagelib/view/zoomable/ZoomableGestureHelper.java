package com.qualator.wdimage.imagelib.view.zoomable;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Turns touches on a zoomable view into its zoom matrix: pinch to scale about the fingers, drag to
 * pan, fling with friction, double tap to zoom in and out, and after a gesture the image eases
 * back inside its scale limits and its border. The matrix is applied after the view's initial
 * (fitting) matrix; getScale is the zoom relative to that fit. The view steps the easing through
 * compute on each frame.
 */
public class ZoomableGestureHelper implements ZoomController {

    /**
     * What the helper needs from its view. Sizes are in view pixels, the child in its own pixels;
     * the scale limits are absolute (view pixels per child pixel).
     */
    public interface Callback {
        RectF getParentSize(RectF outRect);

        RectF getChildSize(RectF outRect);

        RectF getBorderBounds(RectF outRect);

        Matrix getInitMatrix(RectF parentSize, RectF childSize, RectF borderBounds, Matrix outMatrix);

        float getMinScale(RectF sideRect, RectF insideRect, RectF borderBounds);

        float getMaxScale(RectF sideRect, RectF insideRect, RectF borderBounds);

        float getMinGestureScale(RectF sideRect, RectF insideRect, RectF borderBounds);

        float getMaxGestureScale(RectF sideRect, RectF insideRect, RectF borderBounds);

        void requestDisallowInterceptTouchEvent(boolean disallowIntercept);

        Drawable getTopLevelDrawable();

        void invalidate();
    }

    public interface OnSingleTapListener {
        boolean onSingleTap(MotionEvent e);
    }

    public interface OnLongPressListener {
        void onLongPress(MotionEvent e);
    }

    public interface OnScrollListener {
        void onScroll(float distanceX, float distanceY);
    }

    public interface OnScaleListener {
        void onScaleBegin(ScaleGestureDetector detector);

        void onScale(ScaleGestureDetector detector);

        void onScaleEnd(ScaleGestureDetector detector);
    }

    /**
     * A value moving with a velocity (per second) that friction slows down.
     */
    public static class PhysicsState {
        private float velocity;

        public float getVelocity() {
            return velocity;
        }

        void setVelocity(float velocity) {
            this.velocity = velocity;
        }

        /** Returns the distance moved in dt seconds and slows the velocity down. */
        float step(float dt, float friction) {
            float moved = velocity * dt;
            velocity *= (float) Math.pow(friction, dt);
            if (Math.abs(velocity) < 5f) {
                velocity = 0;
            }
            return moved;
        }
    }

    private static final float FLING_FRICTION = 0.02f;   // part of the speed left after one second
    private static final float EASE_PER_SECOND = 12f;     // how fast limits are eased back
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Callback callback;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    private final Matrix zoomMatrix = new Matrix();
    private final Matrix tmpMatrix = new Matrix();
    private final RectF parentSize = new RectF();
    private final RectF childSize = new RectF();
    private final RectF borderBounds = new RectF();
    private final RectF childBounds = new RectF();
    private final PhysicsState physicsStateX = new PhysicsState();
    private final PhysicsState physicsStateY = new PhysicsState();
    private final PhysicsState scalePhysicsState = new PhysicsState();

    private float rotateDegree;
    private boolean flipX;
    private boolean flipY;
    private boolean touching;
    private boolean dragging;
    private float targetScale = -1f;
    private float targetFocusX;
    private float targetFocusY;

    private OnSingleTapListener singleTapListener;
    private OnLongPressListener longPressListener;
    private OnScrollListener scrollListener;
    private OnScaleListener scaleListener;
    private GestureDetector.OnDoubleTapListener doubleTapListener;

    public ZoomableGestureHelper(Context context, Callback callback) {
        this.callback = callback;
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                dragging = false;
                physicsStateX.setVelocity(0);
                physicsStateY.setVelocity(0);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                zoomMatrix.postTranslate(-distanceX, -distanceY);
                dragging = true;
                if (scrollListener != null) {
                    scrollListener.onScroll(distanceX, distanceY);
                }
                // The parent may take the drag once the image's edge is reached.
                getChildBounds(childBounds);
                updateSizes();
                boolean atEdge = distanceX > 0 ? childBounds.right <= borderBounds.right + 1
                        : childBounds.left >= borderBounds.left - 1;
                ZoomableGestureHelper.this.callback.requestDisallowInterceptTouchEvent(!atEdge || getScale() > 1.01f
                        && Math.abs(distanceY) > Math.abs(distanceX));
                notifyChanged();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                physicsStateX.setVelocity(velocityX);
                physicsStateY.setVelocity(velocityY);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longPressListener != null) {
                    longPressListener.onLongPress(e);
                }
            }
        });
        this.gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (doubleTapListener != null && doubleTapListener.onSingleTapConfirmed(e)) {
                    return true;
                }
                return singleTapListener != null && singleTapListener.onSingleTap(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleTapListener != null && doubleTapListener.onDoubleTap(e)) {
                    return true;
                }
                // Zoomed in: back to the fit; else in to twice the fit about the tap.
                targetScale = getScale() > 1.01f ? 1f : DOUBLE_TAP_SCALE;
                targetFocusX = e.getX();
                targetFocusY = e.getY();
                notifyChanged();
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return doubleTapListener != null && doubleTapListener.onDoubleTapEvent(e);
            }
        });
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                targetScale = -1f;
                ZoomableGestureHelper.this.callback.requestDisallowInterceptTouchEvent(true);
                if (scaleListener != null) {
                    scaleListener.onScaleBegin(detector);
                }
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                updateSizes();
                float initScale = getInitScale();
                float min = callback.getMinGestureScale(parentSize, childSize, borderBounds) / initScale;
                float max = callback.getMaxGestureScale(parentSize, childSize, borderBounds) / initScale;
                float scale = getScale();
                float next = Math.max(min, Math.min(max, scale * detector.getScaleFactor()));
                float factor = next / scale;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                if (scaleListener != null) {
                    scaleListener.onScale(detector);
                }
                notifyChanged();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (scaleListener != null) {
                    scaleListener.onScaleEnd(detector);
                }
            }
        });
    }

    /** Whether a finger is dragging the image now. */
    public boolean isDrag() {
        return dragging;
    }

    public boolean processTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        touching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        boolean handled = scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            handled |= gestureDetector.onTouchEvent(event);
        }
        if (!touching) {
            dragging = false;
            callback.requestDisallowInterceptTouchEvent(false);
            notifyChanged();
        }
        return handled;
    }

    /**
     * One frame of fling and easing, dt in seconds; true while something still moves.
     */
    public boolean compute(float dt) {
        if (dt <= 0) {
            return false;
        }
        boolean moving = false;
        float dx = physicsStateX.step(dt, FLING_FRICTION);
        float dy = physicsStateY.step(dt, FLING_FRICTION);
        if (dx != 0 || dy != 0) {
            zoomMatrix.postTranslate(dx, dy);
            moving = true;
        }
        if (touching) {
            return moving;
        }
        updateSizes();
        float ease = Math.min(1f, EASE_PER_SECOND * dt);
        float scale = getScale();
        float initScale = getInitScale();
        float goal = targetScale;
        if (goal < 0) {
            float min = callback.getMinScale(parentSize, childSize, borderBounds) / initScale;
            float max = callback.getMaxScale(parentSize, childSize, borderBounds) / initScale;
            goal = scale < min ? min : (scale > max ? max : scale);
            targetFocusX = borderBounds.centerX();
            targetFocusY = borderBounds.centerY();
        }
        if (Math.abs(goal - scale) > 0.001f) {
            float next = Math.abs(goal - scale) < 0.01f ? goal : scale + (goal - scale) * ease;
            float factor = next / scale;
            scalePhysicsState.setVelocity((next - scale) / dt);
            zoomMatrix.postScale(factor, factor, targetFocusX, targetFocusY);
            moving = true;
        } else {
            scalePhysicsState.setVelocity(0);
            targetScale = -1f;
        }
        // Keep the image over the border: centred where smaller, edges inside where larger.
        getChildBounds(childBounds);
        float offX = boundsOffset(childBounds.left, childBounds.right, borderBounds.left, borderBounds.right);
        float offY = boundsOffset(childBounds.top, childBounds.bottom, borderBounds.top, borderBounds.bottom);
        if (Math.abs(offX) > 0.5f || Math.abs(offY) > 0.5f) {
            zoomMatrix.postTranslate(offX * ease, offY * ease);
            if (offX != 0) {
                physicsStateX.setVelocity(0);
            }
            if (offY != 0) {
                physicsStateY.setVelocity(0);
            }
            moving = true;
        }
        if (moving) {
            notifyChanged();
        }
        return moving;
    }

    private static float boundsOffset(float start, float end, float borderStart, float borderEnd) {
        if (end - start <= borderEnd - borderStart) {
            return (borderStart + borderEnd) / 2f - (start + end) / 2f;
        }
        if (start > borderStart) {
            return borderStart - start;
        }
        if (end < borderEnd) {
            return borderEnd - end;
        }
        return 0;
    }

    private void updateSizes() {
        callback.getParentSize(parentSize);
        callback.getChildSize(childSize);
        callback.getBorderBounds(borderBounds);
    }

    private float getInitScale() {
        callback.getInitMatrix(parentSize, childSize, borderBounds, tmpMatrix);
        float[] values = new float[9];
        tmpMatrix.getValues(values);
        float s = (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
        return s <= 0 ? 1f : s;
    }

    private void notifyChanged() {
        Drawable drawable = callback.getTopLevelDrawable();
        if (drawable != null) {
            // The scale type is stateful: new bounds make the hierarchy ask for its transform again.
            drawable.setBounds(drawable.getBounds());
            drawable.invalidateSelf();
        }
        callback.invalidate();
    }

    /** The zoom, relative to the initial fit (1 is the fit). */
    public float getScale() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    public Matrix getZoomMatrix() {
        return zoomMatrix;
    }

    @Override
    public Matrix getTransform() {
        return getZoomMatrix();
    }

    public void restoreToScale(float scale) {
        updateSizes();
        float factor = scale / getScale();
        zoomMatrix.postScale(factor, factor, borderBounds.centerX(), borderBounds.centerY());
        targetScale = -1f;
        notifyChanged();
    }

    public boolean setRotate(float degree) {
        if (degree == rotateDegree) {
            return false;
        }
        updateSizes();
        zoomMatrix.postRotate(degree - rotateDegree, parentSize.centerX(), parentSize.centerY());
        rotateDegree = degree;
        notifyChanged();
        return true;
    }

    public boolean flipX() {
        updateSizes();
        zoomMatrix.postScale(-1, 1, parentSize.centerX(), parentSize.centerY());
        flipX = !flipX;
        notifyChanged();
        return flipX;
    }

    public boolean flipY() {
        updateSizes();
        zoomMatrix.postScale(1, -1, parentSize.centerX(), parentSize.centerY());
        flipY = !flipY;
        notifyChanged();
        return flipY;
    }

    public boolean isFlipX() {
        return flipX;
    }

    public boolean isFlipY() {
        return flipY;
    }

    public float getRotateDegree() {
        return rotateDegree;
    }

    /** Back to the fit, with no motion left. */
    public void reset() {
        zoomMatrix.reset();
        rotateDegree = 0;
        flipX = false;
        flipY = false;
        targetScale = -1f;
        physicsStateX.setVelocity(0);
        physicsStateY.setVelocity(0);
        scalePhysicsState.setVelocity(0);
    }

    /** Where the child now lies in the view: initial matrix then zoom. */
    public RectF getChildBounds(RectF outRect) {
        updateSizes();
        callback.getInitMatrix(parentSize, childSize, borderBounds, tmpMatrix);
        tmpMatrix.postConcat(zoomMatrix);
        outRect.set(childSize);
        tmpMatrix.mapRect(outRect);
        return outRect;
    }

    public RectF getChildBounds() {
        return getChildBounds(new RectF());
    }

    public RectF getParentSize() {
        return callback.getParentSize(new RectF());
    }

    public RectF getChildSize() {
        return callback.getChildSize(new RectF());
    }

    public RectF getBorderBounds() {
        return callback.getBorderBounds(new RectF());
    }

    public PhysicsState getPhysicsStateX() {
        return physicsStateX;
    }

    public PhysicsState getPhysicsStateY() {
        return physicsStateY;
    }

    public PhysicsState getScalePhysicsState() {
        return scalePhysicsState;
    }

    public void setSingleTapListener(OnSingleTapListener listener) {
        this.singleTapListener = listener;
    }

    public void setLongPressListener(OnLongPressListener listener) {
        this.longPressListener = listener;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setScaleGestureListener(OnScaleListener listener) {
        this.scaleListener = listener;
    }

    public void setDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        this.doubleTapListener = listener;
    }
}
