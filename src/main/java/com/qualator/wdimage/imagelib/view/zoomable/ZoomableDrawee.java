/*
 * A zoomable, rotatable, flippable image view built on WdImageView. Touch events go to a
 * ZoomableGestureHelper, which calls back into this view as its Callback for the view rect, image
 * size, initial matrix and scale limits. The ZoomableScaleType is installed as the hierarchy's
 * actual image scale type and holds the same helper; it supplies the image size and initial
 * matrix. Animation runs from computeScroll, which advances the helper by the seconds elapsed
 * since the last touch, compute or reset, and redraws while the helper reports more work. Loading
 * a new image or swapping the scale type resets the scale type and that clock.
 */
package com.qualator.wdimage.imagelib.view.zoomable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.qualator.wdimage.imagelib.R;
import com.qualator.wdimage.imagelib.fetch.WdFetcher;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * 可缩放的 Drawee
 */
public class ZoomableDrawee extends WdImageView implements ZoomableGestureHelper.Callback {


    public ZoomableDrawee(Context context) {
        super(context);
        init(context, null, 0);
    }


    public ZoomableDrawee(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ZoomableDrawee(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    // 缩放手势帮助类
    private ZoomableGestureHelper zoomableGestureHelper;
    // 缩放实现策略类
    private ZoomableScaleType zoomScaleType;
    // 上一次计算的时间
    private long lastComputeTime;

    /**
     * 设置是否使用 focus crop
     * */
    public void setFocusCrop(boolean focusCrop) {
        // Focus crop exists only on the default scale type; any other type ignores the flag, but
        // the view still redraws.
        if (zoomScaleType instanceof DefaultZoomableScaleType) {
            ((DefaultZoomableScaleType) zoomScaleType).setFocusCrop(focusCrop);
        }
        invalidate();
    }


    public void setZoomScaleType(ZoomableScaleType zoomScaleType) {
        this.zoomScaleType = zoomScaleType;
        // The helper must already exist here, because the scale type keeps this reference; init
        // creates it before the first call.
        this.zoomScaleType.setZoomableGestureHelper(this.zoomableGestureHelper);
        getHierarchy().setActualImageScaleType(zoomScaleType);
        // Resets through the newly assigned field, so the new scale type starts from its own
        // initial state.
        reset();
    }

    public ZoomableScaleType getZoomScaleType() {
        return zoomScaleType;
    }

    public ZoomableGestureHelper getZoomableGestureHelper() {
        return zoomableGestureHelper;
    }

    /**
     * 重新设置成一个指定的缩放值
     *
     * @param scale 缩放值
     */
    public void restoreToScale(float scale) {
        getZoomableGestureHelper().restoreToScale(scale);
    }

    public boolean setRotate(float degree) {
        return getZoomableGestureHelper().setRotate(degree);
    }

    public boolean flipX() {
        return getZoomableGestureHelper().flipX();
    }

    public boolean flipY() {
        return getZoomableGestureHelper().flipY();
    }

    public boolean isFlipX() {
        return getZoomableGestureHelper().isFlipX();
    }

    public boolean isFlipY() {
        return getZoomableGestureHelper().isFlipY();
    }

    public float getDegree() {
        return getZoomableGestureHelper().getRotateDegree();
    }

    public Matrix getZoomMatrix() {
        return getZoomableGestureHelper().getZoomMatrix();
    }

    public void setNoHold(boolean isNoHold) {
        this.isNoHold = isNoHold;
    }

    /**
     * When false, computeScroll skips every animation step, so fling or settle motion stops
     * advancing.
     */
    private boolean isNoHold = true;

    public boolean isNoHold() {
        return isNoHold;
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Must come before setZoomScaleType, which hands this helper to the scale type.
        this.zoomableGestureHelper = new ZoomableGestureHelper(context, this);
        setZoomScaleType(createZoomableScaleType());

        // With the one-argument constructor attrs is null, so the attribute falls back to false;
        // the TypedArray is recycled once read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ZoomableDrawee, defStyle, 0);
        setFocusCrop(typedArray.getBoolean(R.styleable.ZoomableDrawee_zoomable_drawee_focus_crop, false));
        typedArray.recycle();
    }

    /**
     * Called from the constructor chain, so an override runs before the subclass's own field
     * initializers.
     */
    protected ZoomableScaleType createZoomableScaleType() {
        return new DefaultZoomableScaleType();
    }

    /**
     * 先重置
     */
    @Override
    public WdImageView load(WdFetcher wdFetcher) {
        // Resetting before the load clears any zoom, rotation or flip left from the previous
        // image.
        reset(); // 重新载入图片的时候需要重置状态
        return super.load(wdFetcher);
    }

    @Override
    public Drawable getTopLevelDrawable() {
        return getHierarchy() == null ? null : getHierarchy().getTopLevelDrawable();
    }

    /**
     * Scratch objects reused by the deprecated bounds methods below.
     */
    private RectF parentSize = new RectF(); // view 自身的位置和大小
    private RectF borderBounds = new RectF(); //热区的边界
    private Matrix cacheMatrix = new Matrix();

    @Override
    public RectF getParentSize(RectF outRect) {
        // Both the parent size and the border bounds are the full view rect in local coordinates,
        // so the hot zone is the whole view.
        outRect.set(0, 0, getWidth(), getHeight());
        return outRect;
    }

    @Override
    public RectF getChildSize(RectF outRect) {
        return getZoomScaleType().getChildSize(outRect);
    }

    @Override
    public RectF getBorderBounds(RectF outRect) {
        outRect.set(0, 0, getWidth(), getHeight());
        return outRect;
    }

    @Override
    public Matrix getInitMatrix(RectF parentSize, RectF childSize, RectF borderBounds, Matrix outMatrix) {
        return getZoomScaleType().getInitMatrix(outMatrix);
    }

    @Override
    public float getMinScale(RectF sideRect, RectF insideRect, RectF borderBounds) {
        // Scale that fits the image inside the border: border 1000x500, image 2000x500 gives
        // min(0.5, 1.0) = 0.5.
        return Math.min(borderBounds.width() / insideRect.width(), borderBounds.height() / insideRect.height());
    }

    @Override
    public float getMaxScale(RectF sideRect, RectF insideRect, RectF borderBounds) {
        // Twice the cover ratio, never below 3: view 1000x500, image 100x100 gives max(10, 5) * 2
        // = 20, while a 1000x500 image gives 2, raised to 3.
        float maxScale = Math.max(sideRect.width() / insideRect.width(), sideRect.height() / insideRect.height()) * 2;
        return maxScale < 3 ? 3 : maxScale;
    }

    @Override
    public float getMinGestureScale(RectF sideRect, RectF insideRect, RectF borderBounds) {
        // Scale at which the image's shorter side becomes 100 px, capped at 0.1: 4000x2000 gives
        // max(0.025, 0.05) = 0.05, while 500x500 gives 0.2, lowered to 0.1.
        float minGestureScale = Math.max(100f / insideRect.width(), 100f / insideRect.height());
        return minGestureScale > 0.1f ? 0.1f : minGestureScale;
    }

    @Override
    public float getMaxGestureScale(RectF sideRect, RectF insideRect, RectF borderBounds) {
        // The cover ratio is floored at 1, then tripled: view 1000x500, image 2000x2000 gives
        // max(0.5, 0.25) = 0.5, raised to 1, so the result is 3.
        float maxGestureScale = Math.max(sideRect.width() / insideRect.width(),
                sideRect.height() / insideRect.height());

        if (maxGestureScale < 1) {
            maxGestureScale = 1f;
        }
        return maxGestureScale * 3;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Lets the helper stop an enclosing ViewGroup from taking the gesture; with any other
        // parent the request is dropped.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(l);
        // A null listener leaves whatever tap listener the helper already has.
        if(l != null){
            getZoomableGestureHelper().setSingleTapListener(clickTapListener);
        }
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
        super.setOnLongClickListener(l);
        if(l != null){
            getZoomableGestureHelper().setLongPressListener(longClickListener);
        }
    }

    /**
     * Bridges from the helper's gesture callbacks to the standard View click and long-click
     * dispatch.
     */
    private ZoomableGestureHelper.OnLongPressListener longClickListener = new ZoomableGestureHelper.OnLongPressListener() {
        @Override
        public void onLongPress(MotionEvent e) {
            performLongClick();
        }
    };
    private ZoomableGestureHelper.OnSingleTapListener clickTapListener = new ZoomableGestureHelper.OnSingleTapListener() {
        @Override
        public boolean onSingleTap(MotionEvent e) {
            return performClick();
        }
    };

    /**
     * Replaces the helper's tap listener, including the click bridge set by setOnClickListener;
     * whichever call comes last wins.
     */
    public void setOnTapListener(ZoomableGestureHelper.OnSingleTapListener listener){
        getZoomableGestureHelper().setSingleTapListener(listener);
    }

    public void setOnLongPressListener(ZoomableGestureHelper.OnLongPressListener listener){
        getZoomableGestureHelper().setLongPressListener(listener);
    }

    public void setOnScrollListener(ZoomableGestureHelper.OnScrollListener listener){
        getZoomableGestureHelper().setOnScrollListener(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stamping the time on every touch makes the next compute measure its delta from this
        // event, not from an older frame.
        lastComputeTime = SystemClock.uptimeMillis();
        boolean gestureInterceptedTouchEvent = getZoomableGestureHelper().processTouchEvent(event);

        // The normal View touch handling runs only when the helper did not consume the event.
        return gestureInterceptedTouchEvent || super.onTouchEvent(event);
    }

    /**
     * 计算动画，需要继续时触发重绘
     */
    @Override
    public void computeScroll() {
        if(!isNoHold)return;
        if (compute()) {
            postInvalidate();
        }
    }

    protected boolean compute() {
        long cur = SystemClock.uptimeMillis();
        // The delta is passed in seconds: 16 ms since the last stamp becomes 0.016.
        boolean needCompute = getZoomableGestureHelper().compute((cur - lastComputeTime) / 1000f);
        lastComputeTime = cur;
        return needCompute;
    }

    protected void reset() {
        // Restarting the clock keeps the first compute after a reset from seeing a large time
        // step.
        lastComputeTime = SystemClock.uptimeMillis();
        zoomScaleType.reset();
    }

    //region 已过时方法

    @Deprecated
    public RectF getInnerVisibleBounds(RectF outRect) {
        // Maps the image's own rect through the initial matrix and then the current zoom matrix,
        // giving where the image lies on screen now.
        getBorderBounds(borderBounds);
        getChildSize(outRect);
        getParentSize(parentSize);
        getInitMatrix(parentSize, outRect, borderBounds, cacheMatrix);
        cacheMatrix.postConcat(getZoomMatrix());
        cacheMatrix.mapRect(outRect);
        return outRect;
    }

    @Deprecated
    public RectF getInnerFitCenterBounds(RectF outRect) {
        getBorderBounds(borderBounds);
        getChildSize(outRect);
        // Fit-center inside the border: border 1000x500, image 400x400 gives scale 1.25, size
        // 500x500, left 250, top 0.
        float scale = Math.min(borderBounds.width() / outRect.width(),
                borderBounds.height() / outRect.height());
        float width = outRect.width() * scale, height = outRect.height() * scale;
        outRect.left = (borderBounds.width() - width) / 2f;
        outRect.top = (borderBounds.height() - height) / 2f;
        outRect.right = outRect.left + width;
        outRect.bottom = outRect.top + height;
        return outRect;
    }

    /**
     * @see #getChildSize(RectF)
     */
    @Deprecated
    public RectF getInnerOriginBounds(RectF outRect) {
        return getChildSize(outRect);
    }

    /**
     * Left empty so that the scale type can change only through setZoomScaleType, which keeps the
     * helper and hierarchy in step.
     */
    @Deprecated
    @Override
    public void setActualImageScaleType(ScalingUtils.ScaleType scaleType) {
    }

    //endregion
}
