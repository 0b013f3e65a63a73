/*
 * A crop overlay view that dims everything outside a crop rectangle, or outside a circle inscribed
 * in it, and draws an optional grid and frame on top. The rectangle lives in cropViewRect.
 * resetCropRect first fits it to the padded content area for a target aspect ratio, and waits for
 * onLayout if the size is not known yet. Every later change goes through updateCropPath, which
 * keeps the corner points, the circle path and the lazily rebuilt grid in step with the rectangle.
 * The touchedHandle field, using the handle indexes that getTouchedHandle returns, decides how
 * resizeCropRectEdge, dragCropRect and the fit animation reshape the rectangle, while setCropRect
 * clips the result to the bounds from the CardViewHolder delegate. animateCropRectToFit grows the
 * rectangle over 200 ms, reporting each frame to an ItemSpacingDecoration and the final rectangle
 * to the job listener.
 */
package com.jalnelix.android.lib.media.image.ucrop.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.jalnelix.android.lib.media.imagebox.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import melrelor.geometry.Geometry;
import melrelor.crop.CardViewHolder;
import melrelor.crop.job;
import melrelor.crop.pendingFrame;

/**
 * This class is used to call callback functions of {@link job}
 * and also serves an overlay view that shows dynamic crop view bounds.
 */
public class OverlayView extends View implements pendingFrame {

    /**
     * Handle indexes. Values 0 to 3 are the corner handles, and they match the corner index i/2
     * that getTouchedHandle computes while walking cropCorners. Values 5 to 8 are the four edges,
     * 4 is the inside of the rectangle, and -1 means nothing was hit.
     */
    public static final int HANDLE_NONE = -1;
    public static final int HANDLE_BOTTOM_RIGHT = 0;
    public static final int HANDLE_BOTTOM_LEFT = 1;
    public static final int HANDLE_TOP_LEFT = 2;
    public static final int HANDLE_TOP_RIGHT = 3;
    public static final int HANDLE_CENTER = 4;
    public static final int HANDLE_LEFT = 5;
    public static final int HANDLE_TOP = 6;
    public static final int HANDLE_RIGHT = 7;
    public static final int HANDLE_BOTTOM = 8;
    private static final String TAG = "OverlayView";
    /**
     * Content size inside the padding, set in onLayout. It stays 0 until the first layout, which
     * is why setTargetAspectRatio defers its work while viewWidth is 0.
     */
    protected int viewWidth, viewHeight;
    /**
     * Both arrays are refilled from cropViewRect by updateCropPath. getTouchedHandle reads
     * cropCorners as consecutive x,y pairs, so it needs updateCropPath to have run at least once.
     */
    protected float[] cropCorners, cropMidpoints;
    private final RectF cropViewRect = new RectF();
    private final RectF tempCropRect = new RectF();
    private final Path circlePath = new Path();
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dummyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showCropFrame;
    private boolean showCropGrid;
    private boolean showCropCorner;
    /**
     * Color painted outside the crop shape. It starts as the styled value, is switched to the
     * crop-dimmed resource whenever a resize or drag is accepted, and is switched to the
     * default-dimmed resource when the fit animation ends with a listener set.
     */
    private int dimmedColor;
    private int cropGridRowCount, cropGridColumnCount;
    /**
     * Width divided by height of the crop rectangle that resetCropRect produces; for example 1.5
     * gives a 3:2 rectangle.
     */
    private float targetAspectRatio;
    /**
     * Cached line endpoints for the grid. A null value means drawOverlay must rebuild the cache
     * from the current rectangle on the next draw.
     */
    private float[] gridPoints = null;
    private boolean circleDimmedLayer;
    /**
     * Only FREESTYLE_CROP_MODE_ENABLE turns on the freestyle branches below. Any other value takes
     * the fixed-ratio paths.
     */
    @FreestyleMode
    private int freestyleCropMode = FREESTYLE_CROP_MODE_DEFAULT;
    private boolean freestyleCropScaleEnabled = true;
    /**
     * Set when an aspect ratio arrives before layout, and consumed once by onLayout.
     */
    private boolean pendingAspectRatioUpdate;
    private job overlayViewChangeListener;
    // Custom Helpers
    private float previousTouchX = -1, previousTouchY = -1;
    /**
     * Handle that drives the switch statements in resizeCropRectEdge, dragCropRect,
     * animateCropRectToFit and the sticky-point getters. HANDLE_NONE falls through to the default
     * case of each.
     */
    private int touchedHandle = -1;
    private RectF tempRect = new RectF();
    /**
     * Source of the outer bounds that setCropRect clips every user-driven rectangle to. When it is
     * null, no clipping happens.
     */
    private CardViewHolder boundsProvider;
    /**
     * Pixel radius around a corner, and pixel distance from an edge, within which a touch selects
     * that handle.
     */
    private final int cornerTouchThreshold = getResources().getDimensionPixelSize(R.dimen.ucrop_default_crop_rect_corner_touch_threshold);
    /**
     * Smallest width or height, in pixels, that resizing or dragging may leave the rectangle with.
     */
    private final int minCropSize = getResources().getDimensionPixelSize(R.dimen.ucrop_default_crop_rect_min_size);
    private final int cornerTouchAreaLineLength = getResources().getDimensionPixelSize(R.dimen.ucrop_default_crop_rect_corner_touch_area_line_length);
    /**
     * Snapshot of cropViewRect taken when a fit animation starts. Scale factors and sticky points
     * are measured against it, never against the rectangle as it changes during the animation.
     */
    private RectF initialCropRect = new RectF();
    /**
     * Reused on each animation frame. It is reset before each new scale and translate are applied.
     */
    private Matrix cropMatrix = new Matrix();
    /**
     * Per-animation progress. The last* fields hold the previous frame's animated translation so
     * that only the per-frame difference is applied. The total* fields add those differences up,
     * and runFitAnimation zeroes all four before it starts.
     */
    private float lastTranslateX = 0f, lastTranslateY = 0f, totalDx = 0f, totalDy = 0f;

    /**
     * The two shorter constructors both end up here, so applySoftwareLayerType runs however the
     * view is created.
     */
    public OverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applySoftwareLayerType();
    }

    public OverlayView(Context context) {
        this(context, null);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public job getOverlayViewChangeListener() {
        return overlayViewChangeListener;
    }

    public void setOverlayViewChangeListener(job overlayViewChangeListener) {
        this.overlayViewChangeListener = overlayViewChangeListener;
    }

    /**
     * Returns the live rectangle, not a copy. A caller that mutates it changes the crop area
     * without updating the corners, circle or grid. Listener callbacks, by contrast, always
     * receive new RectF copies.
     */
    @Override
    public RectF getCropViewRect() {
        return cropViewRect;
    }

    /**
     * FREESTYLE_CROP_MODE_ENABLE_WITH_PASS_THROUGH does not count as enabled here.
     */
    public boolean isFreestyleCropEnabled() {
        return freestyleCropMode == FREESTYLE_CROP_MODE_ENABLE;
    }


    /**
     * Enables or disables freestyle crop mode ({@link #FREESTYLE_CROP_MODE_ENABLE} or {@link #FREESTYLE_CROP_MODE_DISABLE}).
     */
    @Deprecated
    public void setFreestyleCropEnabled(boolean freestyleCropEnabled) {
        // Unlike setFreestyleCropMode, this setter does not request a redraw.
        this.freestyleCropMode = freestyleCropEnabled ? FREESTYLE_CROP_MODE_ENABLE : FREESTYLE_CROP_MODE_DISABLE;
    }

    public void setFreestyleCropScaleEnabled(boolean freestyleCropScaleEnabled) {
        this.freestyleCropScaleEnabled = freestyleCropScaleEnabled;
    }

    public boolean isFreestyleCropScaleEnabled() {
        return freestyleCropScaleEnabled;
    }

    @FreestyleMode
    public int getFreestyleCropMode() {
        return freestyleCropMode;
    }

    /**
     * This method sets the crop mode. It accepts {@link #FREESTYLE_CROP_MODE_ENABLE} and {@link #FREESTYLE_CROP_MODE_DISABLE} values.
     */
    public void setFreestyleCropMode(@FreestyleMode int freestyleCropMode) {
        this.freestyleCropMode = freestyleCropMode;
        postInvalidate();
    }

    /**
     * If circle dimmed layer is used then background will be drawn as a rectangle with a circular "hole" in the middle of it.
     */
    public void setCircleDimmedLayer(boolean circleDimmedLayer) {
        // Takes effect on the next draw. circlePath is built by updateCropPath whichever mode is
        // active, so switching modes needs no rebuild.
        this.circleDimmedLayer = circleDimmedLayer;
    }


    public void setCropGridRowCount(int cropGridRowCount) {
        this.cropGridRowCount = cropGridRowCount;
        // Dropping the cache forces drawOverlay to recompute the lines with the new count. No
        // invalidate is issued, so the old grid stays visible until something else redraws.
        gridPoints = null;
    }

    public void setCropGridColumnCount(int cropGridColumnCount) {
        this.cropGridColumnCount = cropGridColumnCount;
        gridPoints = null;
    }

    public void setShowCropFrame(boolean showCropFrame) {
        this.showCropFrame = showCropFrame;
    }

    public void setShowCropGrid(boolean showCropGrid) {
        this.showCropGrid = showCropGrid;
    }

    public void setShowCropCorner(boolean showCropCorner) {
        this.showCropCorner = showCropCorner;
    }

    /**
     * This value can later be overwritten by resize, drag and animation-end code.
     */
    public void setDimmedColor(int dimmedColor) {
        this.dimmedColor = dimmedColor;
    }

    public void setCropFrameStrokeWidth(int width) {
        framePaint.setStrokeWidth(width);
    }

    public void setCropGridStrokeWidth(int width) {
        gridPaint.setStrokeWidth(width);
    }

    public void setCropFrameColor(int color) {
        framePaint.setColor(color);
    }

    public void setCropGridColor(int color) {
        gridPaint.setColor(color);
    }

    /**
     * This method sets aspect ratio for crop bounds.
     *
     * @param targetAspectRatio - aspect ratio for image crop (e.g. 1.77(7) for 16:9)
     */
    public void setTargetAspectRatio(final float targetAspectRatio) {
        // Without a laid-out width the rectangle cannot be computed. The flag makes onLayout
        // repeat this call once the size is known.
        this.targetAspectRatio = targetAspectRatio;
        if (viewWidth > 0) {
            resetCropRect();
            postInvalidate();
        } else {
            pendingAspectRatioUpdate = true;
        }
    }

    /**
     * This method setups crop bounds rectangles for given aspect ratio and view size.
     * {@link #cropViewRect} is used to draw crop bounds.
     */
    public void resetCropRect() {
        // Picks the largest centered rectangle with the ratio. For example, with content 1000x800
        // and ratio 1.0, 1000/1 = 1000 exceeds 800, so the value stored in height becomes 800 and
        // is used as the width, halfDiff is 100, and the result spans x 100..900 over the full
        // height. With ratio 2.0, 1000/2 = 500 does not exceed 800, so the rectangle spans the
        // full width and y 150..650. With a ratio of 0 the float division gives infinity, the int
        // cast gives Integer.MAX_VALUE, and the first branch runs with width 0.
        if ((int) (viewWidth / targetAspectRatio) > viewHeight) {
            final int height = (int) (viewHeight * (targetAspectRatio));
            final int halfDiff = (viewWidth - height) / 2;
            cropViewRect.set(getPaddingLeft() + halfDiff, getPaddingTop(),
                    getPaddingLeft() + height + halfDiff, getPaddingTop() + viewHeight);
        } else {
            final int width = (int) (viewWidth / targetAspectRatio);
            final int halfDiff = (viewHeight - width) / 2;
            cropViewRect.set(getPaddingLeft(), getPaddingTop() + halfDiff,
                    getPaddingLeft() + viewWidth, getPaddingTop() + width + halfDiff);
        }
        // The true flag distinguishes this reset from the animation-end update, which passes
        // false.
        if (overlayViewChangeListener != null) {
            overlayViewChangeListener.onCropRectUpdated(new RectF(cropViewRect), true);
        }
        // Must follow the set call so that the corners, circle and grid match the new rectangle.
        updateCropPath();
    }

    /**
     * Same fitting arithmetic as resetCropRect, but it returns a new rectangle. It leaves
     * cropViewRect, the listener and the cached paths untouched, which lets the fit animation read
     * its target before moving anything.
     */
    private RectF getFittedRect(float targetAspectRatio) {
        RectF cropViewRect_ = new RectF();
        if ((int) (viewWidth / targetAspectRatio) > viewHeight) {
            final int height = (int) (viewHeight * (targetAspectRatio));
            final int halfDiff = (viewWidth - height) / 2;
            cropViewRect_.set(getPaddingLeft() + halfDiff, getPaddingTop(),
                    getPaddingLeft() + height + halfDiff, getPaddingTop() + viewHeight);
        } else {
            final int width = (int) (viewWidth / targetAspectRatio);
            final int halfDiff = (viewHeight - width) / 2;
            cropViewRect_.set(getPaddingLeft(), getPaddingTop() + halfDiff,
                    getPaddingLeft() + viewWidth, getPaddingTop() + width + halfDiff);
        }
        return cropViewRect_;
    }

    /**
     * Called after every change to cropViewRect. Clearing gridPoints makes the next draw rebuild
     * the grid. The circle gets a radius of half the shorter side, so it always fits inside the
     * rectangle.
     */
    private void updateCropPath() {
        cropCorners = Geometry.corners(cropViewRect);
        cropMidpoints = Geometry.center(cropViewRect);
        gridPoints = null;
        circlePath.reset();
        circlePath.addCircle(cropViewRect.centerX(), cropViewRect.centerY(),
                Math.min(cropViewRect.width(), cropViewRect.height()) / 2.f,
                Path.Direction.CW);
    }

    /**
     * Below API 18 the view draws through a software layer, because hardware canvases there do not
     * support the clipPath call used by drawDimmedLayer.
     */
    protected void applySoftwareLayerType() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Sizes are recomputed only when the bounds changed, and the padding is subtracted so that
        // all fitting math works in the content area.
        if (changed) {
            final int paddingLeft = getPaddingLeft();
            final int paddingTop = getPaddingTop();
            final int paddingRight = getWidth() - getPaddingRight();
            final int paddingBottom = getHeight() - getPaddingBottom();
            viewWidth = paddingRight - paddingLeft;
            viewHeight = paddingBottom - paddingTop;
            if (pendingAspectRatioUpdate) { // apply the aspect ratio that was set before the view had a size
                pendingAspectRatioUpdate = false;
                // Called after the flag is cleared. By now viewWidth is set, so this call resets
                // the rectangle rather than deferring again, unless the content width is still 0.
                setTargetAspectRatio(targetAspectRatio);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The dimmed layer is drawn first so that the grid and frame land on top of it.
        super.onDraw(canvas);
        drawDimmedLayer(canvas);
        drawOverlay(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (cropViewRect.isEmpty()) {
            return false;
        }

        return false;
    }

    /**
     * Resizes the crop rect from a corner while keeping its width to height ratio.
     */
    private void resizeCropRectEdge(float dx, float dy) {
        // Keeps the width-to-height ratio by moving one axis by the larger finger delta and
        // deriving the other axis from it. tempCropRect holds the candidate until it passes the
        // checks at the end.
        tempCropRect.set(cropViewRect);
        float originX = cropViewRect.width(), originY = cropViewRect.height();
        float newX, newY, offset;
        switch (touchedHandle) {
            case HANDLE_BOTTOM_RIGHT:
                // This handle only accepts deltas whose signs agree, and HANDLE_TOP_LEFT uses the
                // same test. For these two handles a zero or mixed-sign delta is ignored.
                if (dx * dy <= 0) return;
                if (Math.abs(dx) < Math.abs(dy)) {
                    newX = cropViewRect.left + dx;
                    // The offset reduces to dx*h/w. For a 400x200 rectangle with dx=20 and dy=30,
                    // dx is the smaller delta, so left moves by 20 and offset = 420*200/400-200 =
                    // 10. Top then moves by 10, which leaves 380x190, still 2:1.
                    offset = (originX + dx) * originY / originX - originY;
                    // Rejects a move as large as the whole side, which would collapse or flip the
                    // rectangle.
                    if (Math.abs(dx) >= originX || Math.abs(offset) >= originY) return;
                    newY = cropViewRect.top + offset;
                } else {
                    newY = cropViewRect.top + dy;
                    offset = (originY + dy) * originX / originY - originX;
                    if (Math.abs(offset) >= originX || Math.abs(dy) >= originY) return;
                    newX = cropViewRect.left + offset;
                }
                tempCropRect.set(newX, newY, cropViewRect.right, cropViewRect.bottom);
                break;
            case HANDLE_BOTTOM_LEFT:
                // The two handles whose edges move in opposite directions, this one and
                // HANDLE_TOP_RIGHT, need deltas of opposite sign, and their offset is negated to
                // match. For example, dx=-20 on a 400x200 rectangle gives offset 10.
                if (dx * dy >= 0) return;
                if (Math.abs(dx) < Math.abs(dy)) {
                    newX = cropViewRect.right + dx;
                    offset = -((originX + dx) * originY / originX - originY);
                    if (Math.abs(dx) >= originX || Math.abs(offset) >= originY) return;
                    newY = cropViewRect.top + offset;
                } else {
                    newY = cropViewRect.top + dy;
                    offset = -((originY + dy) * originX / originY - originX);
                    if (Math.abs(offset) >= originX || Math.abs(dy) >= originY) return;
                    newX = cropViewRect.right + offset;
                }
                tempCropRect.set(cropViewRect.left, newY, newX, cropViewRect.bottom);
                break;
            case HANDLE_TOP_LEFT:
                if (dx * dy <= 0) return;
                if (Math.abs(dx) < Math.abs(dy)) {
                    newX = cropViewRect.right + dx;
                    offset = (originX + dx) * originY / originX - originY;
                    if (Math.abs(dx) >= originX || Math.abs(offset) >= originY) return;
                    newY = cropViewRect.bottom + offset;
                } else {
                    newY = cropViewRect.bottom + dy;
                    offset = (originY + dy) * originX / originY - originX;
                    if (Math.abs(offset) >= originX || Math.abs(dy) >= originY) return;
                    newX = cropViewRect.right + offset;
                }
                tempCropRect.set(cropViewRect.left, cropViewRect.top, newX, newY);
                break;
            case HANDLE_TOP_RIGHT:
                if (dx * dy >= 0) return;
                if (Math.abs(dx) < Math.abs(dy)) {
                    newX = cropViewRect.left + dx;
                    offset = -((originX + dx) * originY / originX - originY);
                    if (Math.abs(dx) >= originX || Math.abs(offset) >= originY) return;
                    newY = cropViewRect.bottom + offset;
                } else {
                    newY = cropViewRect.bottom + dy;
                    offset = -((originY + dy) * originX / originY - originX);
                    if (Math.abs(offset) >= originX || Math.abs(dy) >= originY) return;
                    newX = cropViewRect.left + offset;
                }
                tempCropRect.set(newX, cropViewRect.top, cropViewRect.right, newY);
                break;
            default:
                return;
        }
        // The candidate must stay larger than minCropSize and smaller than the padded view on both
        // axes. If it fails, nothing changes and no redraw is requested.
        if (tempCropRect.height() <= minCropSize || tempCropRect.width() <= minCropSize
                || tempCropRect.width() >= getWidth() - getPaddingLeft() - getPaddingRight()
                || tempCropRect.height() >= getHeight() - getPaddingTop() - getPaddingBottom()) {
            return;
        }
        // setCropRect may still clip the candidate to the delegate bounds, so the path is updated
        // from whatever it stores.
        setCropRect(tempCropRect.left, tempCropRect.top, tempCropRect.right, tempCropRect.bottom);
        dimmedColor = getResources().getColor(R.color.ucrop_color_crop_dimmed);
        updateCropPath();
        postInvalidate();
    }


    /**
     * Moves or resizes {@link #cropViewRect} depending on the touched handle.
     */
    private void dragCropRect(float dx, float dy) {
        // For corner and edge handles, dx and dy are used as absolute positions for the moved
        // edges, not as deltas. Only HANDLE_CENTER treats them as a position to subtract the
        // previous touch from.
        boolean isHeightValid, isWidthValid;
        tempCropRect.set(cropViewRect);
        switch (touchedHandle) {
            case HANDLE_BOTTOM_RIGHT:
                tempCropRect.set(dx, dy, cropViewRect.right, cropViewRect.bottom);
                break;
            case HANDLE_BOTTOM_LEFT:
                tempCropRect.set(cropViewRect.left, dy, dx, cropViewRect.bottom);
                break;
            case HANDLE_TOP_LEFT:
                tempCropRect.set(cropViewRect.left, cropViewRect.top, dx, dy);
                break;
            case HANDLE_TOP_RIGHT:
                tempCropRect.set(dx, cropViewRect.top, cropViewRect.right, dy);
                break;
            case HANDLE_CENTER:
                // Offset between the current and previous touch positions, applied to the whole
                // rectangle.
                float mOffsetX = dx - previousTouchX;
                float mOffsetY = dy - previousTouchY;
                tempCropRect.offset(mOffsetX, mOffsetY);
                // The move is committed only if the shifted rectangle lies strictly inside the
                // view's own left, top, right and bottom. That frame is in parent coordinates, and
                // this path skips setCropRect, so no delegate clipping happens.
                if (tempCropRect.left > getLeft() && tempCropRect.top > getTop()
                        && tempCropRect.right < getRight() && tempCropRect.bottom < getBottom()) {
                    cropViewRect.set(tempCropRect);
                    updateCropPath();
                    postInvalidate();
                }
                // return early so that this rect does not get restricted below
                return;
            case HANDLE_LEFT:
                tempCropRect.set(dx, cropViewRect.top, cropViewRect.right, cropViewRect.bottom);
                break;
            case HANDLE_TOP:
                tempCropRect.set(cropViewRect.left, dy, cropViewRect.right, cropViewRect.bottom);
                break;
            case HANDLE_RIGHT:
                tempCropRect.set(cropViewRect.left, cropViewRect.top, dx, cropViewRect.bottom);
                break;
            case HANDLE_BOTTOM:
                tempCropRect.set(cropViewRect.left, cropViewRect.top, cropViewRect.right, dy);
                break;
            default:
                break;
        }

        // Each axis is checked on its own. An axis that would shrink below minCropSize keeps its
        // old edges while the other axis still moves.
        isHeightValid = tempCropRect.height() >= minCropSize;
        isWidthValid = tempCropRect.width() >= minCropSize;
        setCropRect(isWidthValid ? tempCropRect.left : cropViewRect.left,
                isHeightValid ? tempCropRect.top : cropViewRect.top,
                isWidthValid ? tempCropRect.right : cropViewRect.right,
                isHeightValid ? tempCropRect.bottom : cropViewRect.bottom);

        // setCropRect has already run with the old edges when both axes fail. The redraw and
        // dimmed-color change happen only if at least one axis changed.
        if (isHeightValid || isWidthValid) {
            dimmedColor = getResources().getColor(R.color.ucrop_color_crop_dimmed);
            updateCropPath();
            postInvalidate();
        }

    }

    /**
     * Every rectangle set here passes through the delegate bounds, shifted by the left frame
     * padding and the top padding.
     */
    private void setCropRect(float left, float top, float right, float bottom) {
        cropViewRect.set(left, top, right, bottom);
        if (boundsProvider != null) {
            RectF rectF = boundsProvider.getBounds();
            rectF.offset(getResources().getDimensionPixelSize(R.dimen.ucrop_padding_crop_left_frame), getPaddingTop());

            // RectF.intersect leaves cropViewRect unchanged and returns false when the two
            // rectangles do not overlap. In that case the unclipped values stay.
            cropViewRect.intersect(rectF);
        }
    }

    /**
     * Corners take priority: the nearest corner closer than cornerTouchThreshold wins. Edges are
     * tried only if no corner matched, in the order top, bottom, left, right. The interior counts
     * as HANDLE_CENTER only in freestyle mode.
     */
    private int getTouchedHandle(float x, float y) {
        int handleIndex = -1;
        double closestHandleDistance = cornerTouchThreshold;
        // cropCorners holds x,y pairs, so i/2 is the corner number, 0 to 3, which equals the
        // matching corner handle constant.
        for (int i = 0; i < cropCorners.length; i += 2) {
            double distanceToCornerHandle = Math.sqrt(Math.pow(x - cropCorners[i], 2)
                    + Math.pow(y - cropCorners[i + 1], 2));
            if (distanceToCornerHandle < closestHandleDistance) {
                handleIndex = i / 2;
                closestHandleDistance = distanceToCornerHandle;
            }
        }
        // The edge tests exclude the end points along the edge, but corners near those ends have
        // already been handled by the loop above.
        if (handleIndex == -1) {
            if (isCornerTouched(x, y, cropViewRect.left, cropViewRect.right, cropViewRect.top,
                    cornerTouchThreshold)) {
                handleIndex = HANDLE_TOP;
            } else if (isCornerTouched(x, y, cropViewRect.left, cropViewRect.right, cropViewRect.bottom,
                    cornerTouchThreshold)) {
                handleIndex = HANDLE_BOTTOM;
            } else if (isEdgeTouched(x, y, cropViewRect.left, cropViewRect.top, cropViewRect.bottom,
                    cornerTouchThreshold)) {
                handleIndex = HANDLE_LEFT;
            } else if (isEdgeTouched(x, y, cropViewRect.right, cropViewRect.top, cropViewRect.bottom,
                    cornerTouchThreshold)) {
                handleIndex = HANDLE_RIGHT;
            }
        }
        // Outside freestyle mode, a touch inside the rectangle that is not near a handle returns
        // HANDLE_NONE.
        if (freestyleCropMode == FREESTYLE_CROP_MODE_ENABLE && handleIndex < 0 && cropViewRect.contains(x, y)) {
            handleIndex = HANDLE_CENTER;
        }
        return handleIndex;
    }


    /**
     * The clip removes the crop shape, so drawColor paints only the surrounding area. restore must
     * run before the outline is drawn, or the outline and the overlay drawn afterwards would be
     * clipped away too.
     */
    protected void drawDimmedLayer(Canvas canvas) {
        canvas.save();
        if (circleDimmedLayer) {
            // The circle variant dims the corners of the crop rectangle as well, leaving only the
            // inscribed circle clear.
            canvas.clipPath(circlePath, Region.Op.DIFFERENCE);
        } else {
            canvas.clipRect(cropViewRect, Region.Op.DIFFERENCE);
        }
        canvas.drawColor(dimmedColor);
        canvas.restore();
        if (circleDimmedLayer) { // Draw 1px stroke
            canvas.drawCircle(cropViewRect.centerX(), cropViewRect.centerY(),
                    Math.min(cropViewRect.width(), cropViewRect.height()) / 2.f, circlePaint);
        }
    }

    /**
     * Draws the grid, frame and corners in that order, each behind its own flag.
     */
    protected void drawOverlay(Canvas canvas) {
        if (showCropGrid) {
            if (gridPoints == null && !cropViewRect.isEmpty()) {

                // Each grid line takes four floats, x0,y0,x1,y1, so rows plus columns times four.
                // With the default 2 and 2 that is 16.
                gridPoints = new float[(cropGridRowCount) * 4 + (cropGridColumnCount) * 4];

                int index = 0;
                for (int i = 0; i < cropGridRowCount; i++) {
                    gridPoints[index++] = cropViewRect.left;
                    // Row i sits at (i+1)/(rows+1) of the height. For height 300, top 100 and 2
                    // rows, the lines fall at y=200 and y=300, which splits the area into three
                    // equal bands.
                    gridPoints[index++] = (cropViewRect.height() * (((float) i + 1.0f) / (float) (cropGridRowCount + 1))) + cropViewRect.top;
                    gridPoints[index++] = cropViewRect.right;
                    gridPoints[index++] = (cropViewRect.height() * (((float) i + 1.0f) / (float) (cropGridRowCount + 1))) + cropViewRect.top;
                }
                for (int i = 0; i < cropGridColumnCount; i++) {
                    gridPoints[index++] = (cropViewRect.width() * (((float) i + 1.0f) / (float) (cropGridColumnCount + 1))) + cropViewRect.left;
                    gridPoints[index++] = cropViewRect.top;
                    gridPoints[index++] = (cropViewRect.width() * (((float) i + 1.0f) / (float) (cropGridColumnCount + 1))) + cropViewRect.left;
                    gridPoints[index++] = cropViewRect.bottom;
                }

            }

            // Still null when the rectangle is empty, so no grid is drawn before the first reset.
            if (gridPoints != null) {
                canvas.drawLines(gridPoints, gridPaint);
            }

        }

        if (showCropFrame) {
            canvas.drawRect(cropViewRect, framePaint);
        }

        if (showCropCorner) {
            drawCropCorners(canvas);
        }
    }

    /**
     * Reads the styled attributes from the caller's TypedArray, falling back to resource defaults.
     * The outline around the circle uses the dimmed color as a 1px stroke.
     */
    protected void applyStyledAttributes(TypedArray a) {
        final Resources resources = getResources();
        circleDimmedLayer = a.getBoolean(R.styleable.ucrop_UCropView_ucrop_circle_dimmed_layer,
                false);
        dimmedColor = a.getColor(R.styleable.ucrop_UCropView_ucrop_dimmed_color,
                resources.getColor(R.color.ucrop_color_default_dimmed));
        circlePaint.setColor(dimmedColor);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(1);

        applyFrameStyle(a);

        showCropFrame = a.getBoolean(R.styleable.ucrop_UCropView_ucrop_show_frame, DEFAULT_SHOW_CROP_FRAME);

        applyGridStyle(a);

        showCropGrid = a.getBoolean(R.styleable.ucrop_UCropView_ucrop_show_grid, DEFAULT_SHOW_CROP_GRID);
        showCropCorner = a.getBoolean(R.styleable.ucrop_UCropView_ucrop_show_corner, DEFAULT_SHOW_CROP_CORNER);
    }


    /**
     * The frame and corner paints share the frame color. The corner paint is three times as thick
     * and rounded with a CornerPathEffect of half that width. For example, stroke 2 gives width 6
     * and radius 3, while stroke 1 gives width 3 and radius 1, because 3/2 is integer division.
     */
    private void applyFrameStyle(TypedArray a) {
        final Resources resources = getResources();
        int frameStrokeSize = a.getDimensionPixelSize(R.styleable.ucrop_UCropView_ucrop_frame_stroke_size,
                resources.getDimensionPixelSize(R.dimen.ucrop_default_crop_frame_stoke_width));
        int frameColor = a.getColor(R.styleable.ucrop_UCropView_ucrop_frame_color,
                resources.getColor(R.color.ucrop_color_default_crop_frame));
        framePaint.setStrokeWidth(frameStrokeSize);
        framePaint.setColor(frameColor);
        framePaint.setStyle(Paint.Style.STROKE);

        dummyPaint.setColor(Color.TRANSPARENT);
        dummyPaint.setStyle(Paint.Style.STROKE);

        cornerPaint.setStrokeWidth(frameStrokeSize * 3);
        cornerPaint.setPathEffect(new CornerPathEffect(frameStrokeSize * 3 / 2));
        cornerPaint.setColor(frameColor);
        cornerPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * The grid shadow is offset by the stroke size on both axes, with a blur radius of 8 and a
     * translucent shadow color.
     */
    private void applyGridStyle(TypedArray a) {
        final Resources resources = getResources();
        int gridStrokeSize = a.getDimensionPixelSize(R.styleable.ucrop_UCropView_ucrop_grid_stroke_size,
                resources.getDimensionPixelSize(R.dimen.ucrop_default_crop_grid_stoke_width));
        int gridColor = a.getColor(R.styleable.ucrop_UCropView_ucrop_grid_color,
                resources.getColor(R.color.ucrop_color_default_crop_grid));
        gridPaint.setStrokeWidth(gridStrokeSize);
        gridPaint.setColor(gridColor);
        //设置阴影效果
        gridPaint.setShadowLayer(8, gridStrokeSize, gridStrokeSize, Color.parseColor("#33000000"));
        // The counts are the number of inner lines, not cells. The default 2 and 2 splits the
        // rectangle into a 3x3 grid.
        cropGridRowCount = a.getInt(R.styleable.ucrop_UCropView_ucrop_grid_row_count,
                DEFAULT_GRID_ROW_COUNT);
        cropGridColumnCount = a.getInt(R.styleable.ucrop_UCropView_ucrop_grid_column_count,
                DEFAULT_GRID_COLUMN_COUNT);
    }

    /**
     * 重置 --> 裁减区域最大化
     */

    public void animateCropRectToFit(ItemSpacingDecoration listener) {
        // Snapshots the current rectangle, then scales it up toward the largest rectangle that
        // fits the content area. In fixed mode the fitted rectangle uses the target ratio, and in
        // freestyle mode it uses the current shape's own ratio.
        RectF originRect = new RectF(this.cropViewRect);
        initialCropRect.set(cropViewRect);
        float originWidth = this.cropViewRect.width();
        float originHeight = this.cropViewRect.height();


        float targetAspectRatio = !isFreestyleCropEnabled() ? (this.targetAspectRatio) : ((originWidth) / (originHeight));

        RectF fittedRect = getFittedRect(targetAspectRatio);
        // The larger of the two axis factors is used. For example, a 300x150 rectangle fitting
        // into 1000x500 gives 3.333 on both axes.
        float newScaleX = fittedRect.width() / originWidth;
        float newScaleY = fittedRect.height() / originHeight;
        float newScale = newScaleX > newScaleY ? newScaleX : newScaleY;
        // A fit never shrinks the rectangle. If the fitted area is smaller, the scale stays 1 and
        // only the translation runs.
        if (newScale < 1) {
            newScale = 1f;
        }
        // These locals shadow the fields of the same names. They default to a center-to-center
        // move, and the fields are reset separately in runFitAnimation.
        float totalDx = fittedRect.centerX() - originRect.centerX();
        float totalDy = fittedRect.centerY() - originRect.centerY();

        // In freestyle mode the translation is measured between the edges named in each case, for
        // example the right edges for HANDLE_LEFT. For HANDLE_CENTER or no handle, the center
        // offset stays in use.
        if (isFreestyleCropEnabled()) {
            switch (touchedHandle) {
                case OverlayView.HANDLE_BOTTOM_RIGHT:
                    totalDx = fittedRect.right - originRect.right;
                    totalDy = fittedRect.bottom - originRect.bottom;
                    break;
                case OverlayView.HANDLE_BOTTOM_LEFT:
                    totalDx = fittedRect.left - originRect.left;
                    totalDy = fittedRect.bottom - originRect.bottom;
                    break;
                case OverlayView.HANDLE_TOP_RIGHT:
                    totalDx = fittedRect.right - originRect.right;
                    totalDy = fittedRect.top - originRect.top;
                    break;
                case OverlayView.HANDLE_TOP_LEFT:
                    totalDx = fittedRect.left - originRect.left;
                    totalDy = fittedRect.top - originRect.top;
                    break;
                case OverlayView.HANDLE_CENTER:
                    break;
                case OverlayView.HANDLE_LEFT:
                    totalDx = fittedRect.right - originRect.right;
                    break;
                case OverlayView.HANDLE_TOP:
                    totalDy = fittedRect.bottom - originRect.bottom;
                    break;
                case OverlayView.HANDLE_RIGHT:
                    totalDx = fittedRect.left - originRect.left;
                    break;
                case OverlayView.HANDLE_BOTTOM:
                    totalDy = fittedRect.top - originRect.top;
                    break;
            }
        }
        runFitAnimation(fittedRect, originRect, totalDx, totalDy, newScale, listener);
    }

    /**
     * Animates translation from 0 to dx and dy, and scale from 1 to newScale, over 200 ms at a
     * linear rate. Each frame hands the absolute animated values to translateCropRect, which turns
     * them into incremental steps.
     */
    private void runFitAnimation(RectF fittedRect, RectF originRect,
                                 float dx, float dy, float newScale, ItemSpacingDecoration listener) {

        // Must be zeroed before the animator starts, because the first frame's delta is computed
        // against these values.
        lastTranslateX = 0f;
        lastTranslateY = 0f;
        totalDx = 0f;
        totalDy = 0f;

        Log.i(TAG, " offset translate total x: " + dx + " total Y: " + dy + " target  rect f: " + fittedRect + " target scale: " + newScale);

        // The property names are only keys for getAnimatedValue, since the animator has no target
        // object. Each name must match the one read in the update listener.
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofFloat("translationX", 0f, dx),
                PropertyValuesHolder.ofFloat("translationY", 0, dy), PropertyValuesHolder.ofFloat("scaleX", 1f, newScale));
        animator.setDuration(200);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float translateX = (float) animation.getAnimatedValue("translationX");
                float translateY = (float) animation.getAnimatedValue("translationY");
                float scaleX = (float) animation.getAnimatedValue("scaleX");
                translateCropRect(scaleX, translateX, translateY, listener);
                updateCropPath();
                postInvalidate();

                Log.i(TAG, " current width: " + cropViewRect.width() + " origin width: " + originRect.width() + " new scale: " + newScale
                        + " origin left: " + originRect.left + " current left: " + cropViewRect.left + " centerX: " + originRect.centerX() + " current top: " + cropViewRect.top + " origin top: " + originRect.top);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // When no job listener is set, the dimmed color is left as the resize code set it.
                if (overlayViewChangeListener != null) {
                    overlayViewChangeListener.onCropRectAnimationEnd();
                    overlayViewChangeListener.onCropRectUpdated(new RectF(cropViewRect), false);
                    dimmedColor = getResources().getColor(R.color.ucrop_color_default_dimmed);
                }
            }
        });
        animator.start();
    }

    /**
     * Applies one animation frame to cropViewRect in place. The current rectangle is scaled about
     * a sticky point, then, in freestyle mode only, shifted by this frame's translation.
     */
    private void translateCropRect(float scale, float toX, float toY, ItemSpacingDecoration listener) {

        // Only the change since the last frame is applied, because the matrix acts on the already
        // moved rectangle.
        float dx = toX - lastTranslateX;
        float dy = toY - lastTranslateY;

        // Relative factor that takes the current width to the frame's target width, initial width
        // times scale. For example, with an initial width of 300, an animated scale of 2 and a
        // current width of 450, the factor is 600/450 = 1.333.
        float newScale = initialCropRect.width() * scale / cropViewRect.width();

        Log.i(TAG, " offset translate fix dx: " + dx + " rect f: " + cropViewRect + " centerX: " + cropViewRect.centerX());


        float fx = cropViewRect.left;

        lastTranslateX = toX;
        lastTranslateY = toY;
        totalDx += dx;
        totalDy += dy;

        cropMatrix.reset();

        // Outside freestyle mode, the sticky point is computed without any accumulated shift.
        if (!isFreestyleCropEnabled()) {
            totalDx = totalDy = 0;
        }

        float stickX = getStickyX(totalDx, false);
        float stickY = getStickyY(totalDy, false);
        Log.i(TAG, " stick x: " + stickX + " stick y: " + stickY);

        cropMatrix.postScale(newScale, newScale, stickX, stickY);
        // The listener receives the absolute animated scale and a sticky point with padding
        // removed, while the overlay itself uses the relative factor and the point without padding
        // removal.
        if (listener != null) {
            listener.onScale(scale, getStickyX(totalDx, true), getStickyY(totalDy, true));
        }

        if (isFreestyleCropEnabled()) {
            cropMatrix.postTranslate(dx, dy);
            if (listener != null) {
                listener.onTranslate(dx, dy);
            }
        }

        // mapRect writes the scaled and translated rectangle back into cropViewRect, which the
        // caller then turns into paths and a redraw.
        cropMatrix.mapRect(cropViewRect);

        Log.i(TAG, " offset translate x:  after rect f: " + cropViewRect + " after: " + (cropViewRect.left - fx) + " total x: " + totalDx + " center x: " + cropViewRect.centerX() + " total: " + (cropViewRect.top - initialCropRect.top) + " origin total: " + totalDy);
    }

    /**
     * Returns the x coordinate that stays fixed while the crop rect is scaled.
     */
    public float getStickyX(float dx, boolean considerPadding) {
        // Picks the x that scaling keeps still. For corner handles it is the initial rectangle's
        // edge on that handle's side. considerPadding subtracts that side's padding. Handles
        // without a case leave 0.
        Log.i(TAG, " image view dx: " + dx + " overlay dx: " + (cropViewRect.left - initialCropRect.left));
        float stickX = 0f;
        switch (touchedHandle) {
            case HANDLE_BOTTOM_RIGHT:
            case HANDLE_TOP_RIGHT:
                stickX = initialCropRect.right - (considerPadding ? getPaddingRight() : 0);
                break;
            case HANDLE_BOTTOM_LEFT:
            case HANDLE_TOP_LEFT:
                stickX = initialCropRect.left - (considerPadding ? getPaddingLeft() : 0);
                break;
        }
        // Freestyle mode replaces the value. Bottom-right, top-right and left anchor on the right
        // edge; bottom-left, top-left and right anchor on the left edge; top and bottom anchor on
        // the horizontal center. The numeric cases equal the HANDLE_ constants.
        if (isFreestyleCropEnabled()) {
            switch (touchedHandle) {
                case 0:
                case 3:
                case 5:
                    // dx is clamped to how far that edge has actually moved from the snapshot.
                    // This keeps the anchor from running ahead of the rectangle.
                    if (Math.abs(dx) > Math.abs(cropViewRect.right - initialCropRect.right)) {
                        dx = cropViewRect.right - initialCropRect.right;
                    }
                    stickX = initialCropRect.right - (considerPadding ? getPaddingRight() : 0) + dx;
                    break;
                case 1:
                case 2:
                case 7:
                    if (Math.abs(dx) > Math.abs(cropViewRect.left - initialCropRect.left)) {
                        dx = cropViewRect.left - initialCropRect.left;
                    }
                    stickX = initialCropRect.left - (considerPadding ? getPaddingLeft() : 0) + dx;
                    break;
                case 6:
                case 8:
                    stickX = initialCropRect.centerX() - (considerPadding ? getPaddingLeft() : 0);
                    break;
            }
        }

        return stickX;
    }

    /**
     * Returns the y coordinate that stays fixed while the crop rect is scaled.
     */
    public float getStickyY(float dy, boolean considerPadding) {
        // Vertical counterpart of getStickyX. Bottom corners anchor on the initial bottom edge and
        // top corners on the initial top edge. In freestyle mode the cases follow the same handle
        // numbers.
        float stickY = 0;
        switch (touchedHandle) {
            case HANDLE_BOTTOM_RIGHT:
            case HANDLE_BOTTOM_LEFT:
                stickY = initialCropRect.bottom - (considerPadding ? getPaddingBottom() : 0);
                break;
            case HANDLE_TOP_RIGHT:
            case HANDLE_TOP_LEFT:
                stickY = initialCropRect.top - (considerPadding ? getPaddingTop() : 0);
                break;
        }
        if (isFreestyleCropEnabled()) {
            switch (touchedHandle) {
                // Bottom anchors add dy without the clamp that the top anchors apply.
                case 0:
                case 1:
                case 6:
                    stickY = initialCropRect.bottom - (considerPadding ? getPaddingBottom() : 0) + dy;
                    break;
                case 2:
                case 3:
                case 8:
                    if (Math.abs(dy) > Math.abs(cropViewRect.top - initialCropRect.top)) {
                        dy = cropViewRect.top - initialCropRect.top;
                    }
                    stickY = initialCropRect.top - (considerPadding ? getPaddingTop() : 0) + dy;
                    break;
                // Left and right handles anchor on the vertical center, and padding is not
                // subtracted even when considerPadding is true.
                case 5:
                case 7:
                    stickY = initialCropRect.centerY();
                    break;
            }
        }
        return stickY;
    }

    /**
     * Stores the delegate whose bounds setCropRect clips to. Passing null turns the clipping off.
     */
    public void setCropViewDelegate(CardViewHolder mBoundsProvider) {
        this.boundsProvider = mBoundsProvider;
    }

    /**
     * Tests a horizontal edge. x must lie strictly between the ends, and y must lie within
     * threshold of the edge's y on either side.
     */
    private static boolean isCornerTouched(float x, float y, float leftX, float rightX,
                                           float cornerY, float threshold) {
        return (x > leftX && x < rightX && Math.abs(y - cornerY) <= threshold);
    }

    /**
     * Tests a vertical edge. x must lie within threshold of the edge's x, and y must lie strictly
     * between the top and bottom.
     */
    private static boolean isEdgeTouched(float x, float y, float edgeX, float topY,
                                         float bottomY, float threshold) {
        return Math.abs(x - edgeX) <= threshold && y > topY && y < bottomY;
    }

    private void drawCropCorners(Canvas canvas) {
    }


    /**
     * Source-only marker for the FREESTYLE_CROP_MODE_ ints. It is not kept at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FreestyleMode {

    }

    // Constants for Custom Attributes
    public static final boolean DEFAULT_SHOW_CROP_FRAME = true;
    public static final boolean DEFAULT_SHOW_CROP_GRID = true;
    public static final boolean DEFAULT_SHOW_CROP_CORNER = true;
    public static final boolean DEFAULT_CIRCLE_DIMMED_LAYER = false;
    /**
     * Mode 2 fails every equality test against FREESTYLE_CROP_MODE_ENABLE in this file, so it
     * follows the non-freestyle paths here.
     */
    public static final int FREESTYLE_CROP_MODE_DISABLE = 0;
    public static final int FREESTYLE_CROP_MODE_ENABLE = 1;
    public static final int FREESTYLE_CROP_MODE_ENABLE_WITH_PASS_THROUGH = 2;
    public static final int FREESTYLE_CROP_MODE_DEFAULT = FREESTYLE_CROP_MODE_ENABLE;
    /**
     * Inner grid line counts read when the styled attributes give none.
     */
    public static final int DEFAULT_GRID_ROW_COUNT = 2;
    public static final int DEFAULT_GRID_COLUMN_COUNT = 2;

}
