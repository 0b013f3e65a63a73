/*
 * Lets the user pick a sub-range on a horizontal track by dragging two ThumbViews, plus a
 * CutterPreLineView position line between them. The track is split into tickCount equal intervals.
 * Thumbs are placed only through setX, move freely in pixels while dragged, and snap to the
 * nearest tick when released. In onTouchEvent, ACTION_DOWN picks the line or a thumb, ACTION_MOVE
 * moves it once the touch passes the slop, and ACTION_UP or ACTION_CANCEL snaps and releases it.
 * Changes reach a RangeChangeListener as fractions of the usable ticks, and masks are painted
 * outside the thumbs.
 */
package com.jalnelix.android.lib.media.video.ui.edit.cutter.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.jalnelix.android.lib.media.base.util.ScreenUtils;
import com.jalnelix.android.lib.media.base.util.DebugLogger;
import com.jalnelix.android.lib.media.video.R;
import com.jalnelix.android.lib.media.video.common.ugccommon.ThumbView;

public class RangeSlider extends ViewGroup {
    //触摸横向滚动
    public static final int DRAG_LEFT     = 1;
    /**
     * Passed as dragType to the listener to tell which element the event concerns.
     */
    public static final int DRAG_RIGHT    = 2;
    public static final int DRAG_PRE_LINE = 3;
    ///////////////////////////////////////////////////////////////////////////
    // 滑动条相关属性
    ///////////////////////////////////////////////////////////////////////////
    private static final String TAG                 = "RangeSlider";
    private static final int    DEFAULT_STEP        = 1;
    private static final int    DEFAULT_THUMB_WIDTH = 7;
    private static final int    DEFAULT_START       = 0;
    private static final int    DEFAULT_TICK_COUNT  = 5;
    private static final int    DEFAULT_LINE_HEIGHT = 1;
    private static final int    DEFAULT_MASK_COLOR  = 0x99000000;
    private static final int    DEFAULT_LINE_COLOR  = 0xFF000000;

    /**
     * minIndex and maxIndex bound the ticks the thumbs may reach; the constructor narrows them by
     * the reserved ticks at each end.
     */
    private int minIndex  = DEFAULT_START;
    private int maxIndex  = DEFAULT_TICK_COUNT;
    private int stepSize  = DEFAULT_STEP;
    /**
     * Number of intervals on the track; with the defaults, (5 - 0) / 1 = 5.
     */
    private int tickCount = (DEFAULT_TICK_COUNT - DEFAULT_START) / DEFAULT_STEP;

    //是否可以向右拖动
    private boolean canDragRight = true;
    //是否可以向左拖动
    private boolean canDragLeft  = true;
    //向左拖动的距离
    private int     moveLeftPixel  = 0;
    //向右拖动的距离
    private int     moveRightPixel = 0;

    /**
     * Thumb width in pixels; also the gap between the left thumb's x and the start of the usable
     * range.
     */
    private int thumbWidth;

    private float   lineHeight;
    private final Paint maskPaint;
    private final Paint linePaint;

    /**
     * Distance a touch must travel from downX before it counts as a drag.
     */
    private int   touchSlop;

    private float lineTopMargin;
    private float lineBottomMargin;

    private RangeChangeListener listener;

    /**
     * downX anchors the slop test; lastX is the point the last applied move was measured from.
     */
    private int downX;
    private int lastX;

    /**
     * True once the current gesture passed the slop; while true, setPreLinePosition leaves the
     * line alone.
     */
    private boolean dragging;

    private final ThumbView leftThumb;
    private final ThumbView rightThumb;
    /**
     * Ticks reserved at the left and right ends, read from attributes; they fix minIndex and
     * maxIndex and offset the reported percentages.
     */
    private int   leftThumbIndex;
    private int   rightThumbIndex;
    /**
     * Left edge of the left mask and right edge of the right mask, in this view's pixels.
     */
    private float leftOutPixel;
    private float rightOutPixel;

    private CutterPreLineView preLine;

    public RangeSlider(final Context context) {
        this(context, null);
    }

    public RangeSlider(
            final Context context,
            final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSlider(
            final Context context,
            final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.RangeSlider, 0, 0);

        thumbWidth = a.getDimensionPixelOffset(R.styleable.RangeSlider_thumbWidth,
                                               DEFAULT_THUMB_WIDTH);
        lineHeight = a.getDimensionPixelOffset(R.styleable.RangeSlider_lineHeight,
                                               DEFAULT_LINE_HEIGHT);

        maskPaint = new Paint();

        maskPaint.setColor(a.getColor(R.styleable.RangeSlider_maskColor, DEFAULT_MASK_COLOR));

        linePaint = new Paint();

        linePaint.setColor(a.getColor(R.styleable.RangeSlider_lineColor, DEFAULT_LINE_COLOR));

        touchSlop = ViewConfiguration.get(context)
                                     .getScaledTouchSlop();

        Drawable leftThumbNormal = a.getDrawable(R.styleable.RangeSlider_leftThumbDrawable);
        Drawable rightThumbNormal = a.getDrawable(R.styleable.RangeSlider_rightThumbDrawable);

        lineTopMargin = a.getDimensionPixelOffset(R.styleable.RangeSlider_lineTopMargin, 0);
        lineBottomMargin = a.getDimensionPixelOffset(R.styleable.RangeSlider_lineBottomMargin, 0);

        leftThumb = new ThumbView(context, thumbWidth,
                                  leftThumbNormal != null ? leftThumbNormal : new ColorDrawable(
                                          DEFAULT_LINE_COLOR));
        rightThumb = new ThumbView(context, thumbWidth,
                                   rightThumbNormal != null ? rightThumbNormal : new ColorDrawable(
                                           DEFAULT_LINE_COLOR));
        // Runs while minIndex is still 0 and stepSize is 1, so tickCount becomes the attribute
        // value, maxIndex is set to it and the right thumb starts at the last tick.
        setTickCount(a.getInteger(R.styleable.RangeSlider_tickCount,
                                  DEFAULT_TICK_COUNT));
        leftThumbIndex = a.getInteger(R.styleable.RangeSlider_leftThumbIndex,
                                                  0);
        rightThumbIndex = a.getInteger(R.styleable.RangeSlider_rightThumbIndex,
                                                   0);
        // Example: tickCount 10, leftThumbIndex 1 and rightThumbIndex 2 give minIndex 1 and
        // maxIndex 8, so the thumbs start at ticks 1 and 8.
        minIndex = minIndex + leftThumbIndex;
        maxIndex = tickCount - rightThumbIndex;

        setThumbIndexes(minIndex, maxIndex);

        preLine = new CutterPreLineView(getContext());
        // Defaults: 3 px wide, black, corner radius 1 px.
        preLine.setLine(a.getDimensionPixelOffset(R.styleable.RangeSlider_preLineWidth, 3),
                        a.getColor(R.styleable.RangeSlider_preLineColor, 0xFF000000),
                        a.getDimensionPixelOffset(R.styleable.RangeSlider_preLineRound, 1));
        a.recycle();

        // With no outer offset, the left mask starts at the full left space.
        setLeftOutPixel(0);

        addView(leftThumb);
        addView(rightThumb);
        // onDraw also draws preLine, after the masks, so the line stays above them.
        addView(preLine);

        // ViewGroup skips onDraw by default; without this the border lines and masks are not
        // painted.
        setWillNotDraw(false);
    }

    /**
     * Moves the line to a progress from 0 to 1 across the range between the thumbs. Ignored while
     * the user drags or holds the line, so outside updates don't fight the touch.
     */
    public void setPreLinePosition(float progress) {
        if (dragging) {
            return;
        }
        if (preLine.isPressed()) {
            return;
        }

        float posInWindow = progress * getRangeWidth();
        if (posInWindow < 0) {
            posInWindow = 0;
        }

        // Example: left thumb at x 100, thumbWidth 20 and right thumb at 420 give a range of 300;
        // progress 0.5 puts the line at 150 + 100 + 20 = 270.
        float realPos = posInWindow + leftThumb.getX() + thumbWidth;
        // Keeps the whole width of the line left of the right thumb.
        if (realPos >= rightThumb.getX() - preLine.getCurrentWidth()) {
            realPos = rightThumb.getX() - preLine.getCurrentWidth();
        }
        // Happens when the thumbs are so close that clamping pushed the position left of the left
        // thumb; the line then stays where it is.
        if (realPos < leftThumb.getX()) {
            return;
        }
        preLine.setPositionX(realPos);
        invalidate();
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * Pixels between the left thumb's right edge and the right thumb's left edge.
     */
    public float getRangeWidth() {
        return rightThumb.getX() - leftThumb.getX() - thumbWidth;
    }

    /**
     * Screen-width share of the reserved left ticks plus one thumb width, measured against the
     * screen rather than this view; for example, a 1080 px screen, leftThumbIndex 1 and tickCount
     * 10 give 108 + thumbWidth.
     */
    public float getLeftSpace() {
        return ScreenUtils.getScreenWidth(getContext()) * (float) (leftThumbIndex * 1.0 / tickCount * 1.0) + thumbWidth;
    }

    public float getRightSpace() {
        return ScreenUtils.getScreenWidth(getContext()) * (float) (rightThumbIndex * 1.0 / tickCount * 1.0) + thumbWidth;
    }

    /**
     * When false, leftward moves of the right thumb are ignored in ACTION_MOVE.
     */
    public void setCanDragRight(boolean canDragRight) {
        this.canDragRight = canDragRight;
    }

    /**
     * When false, rightward moves of the left thumb are ignored in ACTION_MOVE.
     */
    public void setCanDragLeft(boolean canDragLeft) {
        this.canDragLeft = canDragLeft;
    }

    /**
     * Larger arguments move the start of the left mask further left, down to a floor of 0 at the
     * view's left edge.
     */
    public void setLeftOutPixel(float leftOutPixel) {
        this.leftOutPixel = getLeftSpace() - leftOutPixel;
        if (this.leftOutPixel <= 0) {
            this.leftOutPixel = 0;
        }
        invalidate();
    }

    /**
     * The right mask edge is the argument plus the left thumb's x plus two thumb widths; onDraw
     * paints the mask only when this edge lies right of the right thumb.
     */
    public void setRightOutPixel(float rightOutPixel) {
        this.rightOutPixel = rightOutPixel + leftThumb.getX() + (thumbWidth * 2);
        invalidate();

    }

    @Override
    protected void onMeasure(
            final int widthMeasureSpec,
            final int heightMeasureSpec) {

        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        final int thumbWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
                widthSize,
                MeasureSpec.EXACTLY);

        // The group always takes the full width it is given; the height spec passes through
        // unchanged.
        super.onMeasure(thumbWidthMeasureSpec, heightMeasureSpec);

        // Children get the full width spec; preLine ignores it and uses its own line width.
        leftThumb.measure(thumbWidthMeasureSpec, heightMeasureSpec);
        rightThumb.measure(thumbWidthMeasureSpec, heightMeasureSpec);
        preLine.measure(thumbWidthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(
            final boolean changed,
            final int l,
            final int t,
            final int r,
            final int b) {

        final int thumbWidth = leftThumb.getMeasuredWidth();
        final int thumbHeight = leftThumb.getMeasuredHeight();

        // Thumbs are laid out at x 0 and moved sideways only by setX, so getX is their offset
        // along the track; vertically they are inset by lineTopMargin.
        leftThumb.layout(0, Math.round(lineTopMargin), thumbWidth, thumbHeight - Math.round(lineTopMargin));
        rightThumb.layout(0, Math.round(lineTopMargin), thumbWidth, thumbHeight - Math.round(lineTopMargin));
        preLine.layout(0, 0, preLine.getMeasuredWidth(), preLine.getMeasuredHeight());
    }

    @Override
    protected void onSizeChanged(
            final int w,
            final int h,
            final int oldw,
            final int oldh) {

        // Interval length depends on the measured width, so the thumbs are put back on their tick
        // indexes after every size change.
        moveThumb(leftThumb, leftThumb.getRangeIndex());
        moveThumb(rightThumb, rightThumb.getRangeIndex());
    }


    @Override
    protected void onDraw(final Canvas canvas) {

        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();

        final int thumbWidth = leftThumb.getMeasuredWidth();

        final float leftThumbX = leftThumb.getX();
        final float rightThumbX = rightThumb.getX();
        float topLineY = lineTopMargin;
        // Top of the bottom border line, lineBottomMargin above the bottom edge.
        float topBottom = height - lineHeight - lineBottomMargin;

        // The top and bottom border lines span only the space between the two thumbs.
        canvas.drawRect(leftThumbX + thumbWidth,
                topLineY,
                rightThumbX,
                topLineY + lineHeight,
                linePaint);
        canvas.drawRect(
                leftThumbX + thumbWidth,
                topBottom,
                rightThumbX,
                topBottom + lineHeight,
                linePaint);
        // The left mask runs from leftOutPixel to the left thumb's right edge.
        canvas.drawRect(leftOutPixel, lineTopMargin, leftThumbX + this.thumbWidth, height - lineBottomMargin, maskPaint);
        if (rightOutPixel > rightThumb.getX()) {
            canvas.drawRect(rightThumbX, lineTopMargin, Math.min(rightOutPixel, width), height - lineBottomMargin, maskPaint);
        }

        // Drawn last so the line sits above the borders and masks; it uses its own x as its left
        // edge, which matches this canvas.
        preLine.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // A disabled slider consumes nothing, so touches pass to the parent.
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int touchX = (int) event.getX();
                int touchY = (int) event.getY();
                downX = touchX;
                lastX = touchX;
                dragging = false;

                // The side of the touch decides which thumb is tried first when their touch areas
                // overlap; only touches between the two getRightTouch values test the line.
                boolean rightThumbTouched = touchX >= rightThumb.getRightTouch();
                boolean middleTouched = false;
                if (touchX < rightThumb.getRightTouch() && touchX > leftThumb.getRightTouch()) {
                    middleTouched = true;
                }
                boolean preLineFlag = false;
                // The line is hit-tested only in the middle region and only when it is not already
                // held; a hit claims the gesture ahead of the thumbs.
                if (!middleTouched || preLine.isPressed()) {
                } else {
                    //点在定位线
                    if (preLine.hitTest(touchX, touchY)) {
                        preLineFlag = true;
                        preLine.setPressed(true);
                        if (listener != null) {
                            listener.onPreLinePressed();
                        }
                    }
                }

                if (preLineFlag) {
                    return true;
                } else if (rightThumbTouched) {
                    if (!rightThumb.isPressed() && rightThumb.hitTest(touchX, touchY)) {
                        rightThumb.setPressed(true);
                        if (listener != null) {
                            listener.onThumbStateChanged(RangeSlider.DRAG_RIGHT);
                        }
                    } else if (!leftThumb.isPressed() && leftThumb.hitTest(touchX, touchY)) {
                        leftThumb.setPressed(true);
                        if (listener != null) {
                            listener.onThumbStateChanged(RangeSlider.DRAG_LEFT);
                        }
                    } else {
                        // Returning false on ACTION_DOWN means the rest of this gesture is not
                        // delivered here.
                        return false;
                    }
                } else {
                    if (!leftThumb.isPressed() && leftThumb.hitTest(touchX, touchY)) {
                        leftThumb.setPressed(true);
                        if (listener != null) {
                            listener.onThumbStateChanged(RangeSlider.DRAG_LEFT);
                        }
                    } else if (!rightThumb.isPressed() && rightThumb.hitTest(touchX, touchY)) {
                        rightThumb.setPressed(true);
                        if (listener != null) {
                            listener.onThumbStateChanged(RangeSlider.DRAG_RIGHT);
                        }
                    } else {
                        return false;
                    }
                }
                return true;


            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Gives the parent back the right to intercept, which ACTION_MOVE took away during
                // a drag.
                getParent().requestDisallowInterceptTouchEvent(false);
                boolean dragged = false;
                // Only one element is released, and the left thumb is checked first. A thumb snaps
                // to a tick and reports onRangeChanged; the line only reports its release.
                if (leftThumb.isPressed()) {
                    releaseLeftThumb();
                    dragged = true;
                    invalidate();
                    notifyDragState(RangeSlider.DRAG_LEFT);
                } else if (rightThumb.isPressed()) {
                    releaseRightThumb();
                    dragged = true;
                    invalidate();
                    notifyDragState(RangeSlider.DRAG_RIGHT);
                } else if (preLine.isPressed()) {

                    preLine.setPressed(false);
                    dragged = true;

                    if (listener != null) {
                        listener.onPreLineReleased();
                    }
                }
                lastX = 0;
                downX = 0;
                dragging = false;
                // True only when something was held, so taps outside any element are not consumed.
                return dragged;
            case MotionEvent.ACTION_MOVE:
                int currentX = (int) event.getX();
                // Example: with a touch slop of 8, moving from downX 100 to 109 starts the drag;
                // lastX is still 100, so the first offset is 9 and includes the slop.
                if (!dragging && Math.abs(currentX - downX) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Offsets are measured from lastX, which moves only when a move is applied, so
                    // a rejected offset is added to the next attempt.
                    int offsetX = currentX - lastX;
                    if (leftThumb.isPressed()) {
                        // Stops a scrolling parent from taking over the gesture while a thumb or
                        // the line is dragged.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        if (!canDragLeft && offsetX > 0) {
                            return true;
                        }
                        if (moveLeftThumbByPixel(offsetX)) {
                            lastX = currentX;
                            notifyPreLineChanged();
                            notifyRangeChanged(DRAG_LEFT);
                            invalidate();
                        }
                        return true;
                    } else if (rightThumb.isPressed()) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                        if (!canDragRight && offsetX < 0) {
                            return true;
                        }
                        if (moveRightThumbByPixel(offsetX)) {
                            notifyPreLineChanged();
                            notifyRangeChanged(DRAG_RIGHT);
                            lastX = currentX;
                            invalidate();
                        }
                        return true;
                    } else if (preLine.isPressed()) {
                        getParent().requestDisallowInterceptTouchEvent(true);

                        // A move that would carry the line past either thumb is dropped whole, not
                        // clamped.
                        if (!canMovePreLine(offsetX)) {
                            return true;
                        }
                        preLine.setPositionX(preLine.getCurrentX() + offsetX);
                        notifyPreLineChanged();
                        lastX = currentX;
                        invalidate();
                        return true;
                    }
                }
                // Movement within the slop, or with nothing held, is not consumed.
                break;
        }
        return false;
    }

    /**
     * Line position as a fraction of the range between the thumbs, the inverse of
     * setPreLinePosition. Example: left x 100, thumbWidth 20, line at 270 and range 300 give (270
     * - 120) / 300 = 0.5. A zero range returns 0 instead of dividing by zero.
     */
    public float getPreLineRadio() {
        float leftPosX = leftThumb.getX();
        float preLinePosX = preLine.getCurrentX() - leftPosX - thumbWidth;

        float width = getRangeWidth();
        if (width == 0) {
            return 0;
        }
        return preLinePosX / width;
    }

    /**
     * Called after each applied thumb or line move, so thumb drags that carry the line also report
     * its new ratio.
     */
    private void notifyPreLineChanged() {
        if (listener != null) {
            listener.onPreLineRatioChanged(getPreLineRadio());
        }
    }

    /**
     * Percentages count ticks from the reserved left ticks over the usable ticks. Example:
     * tickCount 10, leftThumbIndex 1 and rightThumbIndex 2 leave 7 usable ticks, so thumbs at 1
     * and 8 report 0 and 1, and a thumb at 4 reports 3/7, about 0.43. Used during drags, through
     * onThumbDragged.
     */
    private void notifyRangeChanged(int dragType) {
        if (listener != null) {
            float leftRangePercent = (leftThumb.getRangeIndex() - leftThumbIndex) / (float) (tickCount - leftThumbIndex - rightThumbIndex);
            float rightRangePercent = (rightThumb.getRangeIndex() - leftThumbIndex) / (float) (tickCount - leftThumbIndex - rightThumbIndex);
            listener
                    .onThumbDragged(dragType, leftRangePercent, rightRangePercent);
        }
    }

    /**
     * Same fractions as notifyRangeChanged, but sent through onRangeChanged; called on release and
     * from reset.
     */
    public void notifyDragState(int dragType) {
        if (listener != null) {
            float leftRangePercent = (leftThumb.getRangeIndex() - leftThumbIndex) / (float) (tickCount - leftThumbIndex - rightThumbIndex);
            float rightRangePercent = (rightThumb.getRangeIndex() - leftThumbIndex) / (float) (tickCount - leftThumbIndex - rightThumbIndex);
            listener
                    .onRangeChanged(dragType, leftRangePercent, rightRangePercent);
        }
    }

    /**
     * The bounds checked are 0 and tickCount inclusive, whatever minIndex and maxIndex are.
     */
    private boolean isIndexOutOfRange(
            int leftIndex,
            int rightIndex) {
        return leftIndex < 0
                || leftIndex > tickCount
                || rightIndex < 0
                || rightIndex > tickCount;
    }

    /**
     * Content width; returns 0 when it is narrower than one thumb, for example before the first
     * measure, and moveThumb then places thumbs at x 0.
     */
    private float getRangeLength() {
        int len = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();

        if (len < thumbWidth) {
            return 0;
        }

        return len;
    }

    /**
     * Pixels per tick; for example, 1000 px and tickCount 10 give 100 px.
     */
    private float getIntervalLength() {
        return getRangeLength() / tickCount;
    }

    /**
     * Nearest tick for an x position: with 100 px intervals, 149 maps to 1 and 150 maps to 2.
     */
    public int xToIndex(float x) {
        return Math.round(x / getIntervalLength());
    }

    public int getLeftIndex() {
        return leftThumb.getRangeIndex();
    }

    public int getRightIndex() {
        return rightThumb.getRangeIndex();
    }

    public void setRangeChangeListener(RangeChangeListener changeListener) {
        listener = changeListener;
    }

    /**
     * Use to move(change position) for each ticks.
     *
     * @param tickCount    but final tick count will calculate by the following
     *                     formula:
     *                     <p/>
     *                     <p/>
     *                     ( |maxIndex_Current| - |minIndex_Current| ) / |stepSize_Current|
     *                     <p/>
     *                     <p/>
     *                     this parameter is invalid if less than 2.
     */
    private void setTickCount(int tickCount) {
        // Integer division drops partial steps; when called from the constructor, minIndex is 0
        // and stepSize is 1, so count equals the argument.
        int count = (tickCount - minIndex) / stepSize;

        if (!isValidTickCount(count)) {
            throw new IllegalArgumentException(
                    "tickCount less than 2; invalid tickCount.");
        }
        maxIndex = tickCount;
        this.tickCount = count;
        rightThumb.setTickIndex(count);
    }

    /**
     * Only stores tick indexes on the thumbs; their pixel positions follow when moveThumb runs, as
     * in onSizeChanged. Throws for indexes outside 0 to tickCount.
     */
    public void setThumbIndexes(
            int leftIndex,
            int rightIndex) {
        if (isIndexOutOfRange(leftIndex, rightIndex)) {
            throw new IllegalArgumentException("Thumb index left " + leftIndex
                                                       + ", or right " + rightIndex + " is out of bounds. Check that it is greater than the minimum ("
                                                       + minIndex
                                                       + ") and less than the maximum value ("
                                                       + maxIndex
                                                       + ")");
        }

        if (leftThumb.getRangeIndex() != leftIndex) {
            leftThumb.setTickIndex(leftIndex);
        }

        if (rightThumb.getRangeIndex() != rightIndex) {
            rightThumb.setTickIndex(rightIndex);
        }
    }

    /**
     * Puts a thumb exactly on a tick and reports whether its stored index changed; x is set even
     * when the index is unchanged.
     */
    private boolean moveThumb(
            final ThumbView thumb,
            final int index) {
        final float index_x = index * getIntervalLength();
        thumb.setX(index_x);

        if (thumb.getRangeIndex() != index) {
            thumb.setTickIndex(index);
            return true;
        }
        return false;
    }

    /**
     * At least two intervals are required.
     */
    private boolean isValidTickCount(final int tickCount) {
        return tickCount > 1;
    }

    /**
     * Sum of requested offsets since the last reset, including offsets that were rejected or
     * clamped.
     */
    public int getMoveLeftPixel() {
        return moveLeftPixel;
    }

    public int getMoveRightPixel() {
        return moveRightPixel;
    }

    /**
     * Moves each thumb back by the negated sum and reports onRangeChanged for each side; the
     * thumbs are not snapped to ticks, and both sums are zeroed whatever the moves did.
     */
    public void reset() {
        downX = 0;
        lastX = 0;
        moveLeftThumbByPixel(-moveLeftPixel);
        notifyDragState(DRAG_LEFT);
        moveLeftPixel = 0;
        moveRightThumbByPixel(-moveRightPixel);
        notifyDragState(DRAG_RIGHT);
        moveRightPixel = 0;
    }

    /**
     * 根据像素数向左移动封面
     */
    public boolean moveLeftThumbByPixel(final int pixel) {
        // Added before any check, so rejected moves still count toward the sum.
        moveLeftPixel = moveLeftPixel + pixel;
        float x = leftThumb.getX() + (pixel);
        float intervalLength = getIntervalLength();
        // minIndex / stepSize is integer division done before the multiply. Example: an interval
        // of 100 with minIndex 1 and maxIndex 8 gives start 100 and end 800.
        float start = minIndex / stepSize * intervalLength;
        float end = maxIndex / stepSize * intervalLength;
        Log.i(TAG, "pixel:" + pixel + " x: " + x + " start: " + start + " end: " + end + " move left: " + moveLeftPixel);
        //拖动左侧直接拖到起点位置
        if (x < start) {
            x = start;
        }
        // Rejected once the thumb would reach end, or once its right edge would touch the right
        // thumb; a rejected move leaves everything in place.
        if (x >= end || x >= rightThumb.getX() - thumbWidth) {
            return false;
        } else {
            leftThumb.setX(x);
            // The line follows the left thumb's right edge, so it stays inside the range.
            preLine.setPositionX(thumbWidth + x);
            // The stored index follows the nearest tick during the drag; releaseLeftThumb does the
            // exact snap.
            int index = xToIndex(x);
            if (leftThumb.getRangeIndex() != index) {
                leftThumb.setTickIndex(index);
            }
        }
        return true;
    }

    /**
     * 根据像素数向右移动封面
     */
    public boolean moveRightThumbByPixel(final int pixel) {
        moveRightPixel = moveRightPixel + pixel;
        float x = rightThumb.getX() + pixel;
        float intervalLength = getIntervalLength();
        float start = minIndex / stepSize * intervalLength;
        float end = maxIndex / stepSize * intervalLength;
        DebugLogger.logDebugMessage("pixel:" + pixel);
        //要移动的位置超出起点
        if (x < start) {
            x = start;
        }
        //要移动的位置超出终点
        if (x > end) {
            x = end;
        }
        Log.i(TAG, " moveRightThumbByPixel left: " + x);
        // Besides the bounds, a move is rejected when the right thumb would reach the left thumb's
        // right edge.
        if (x < start || x > end || x <= leftThumb.getX() + thumbWidth) {
            return false;
        } else {
            Log.i(TAG, " moveRightThumbByPixel left>>>>>>> : " + x);
            rightThumb.setX(x);
            // The line is parked just left of the right thumb while that thumb moves.
            preLine.setPositionX(x - preLine.width);
            int index = xToIndex(x);
            if (rightThumb.getRangeIndex() != index) {
                rightThumb.setTickIndex(index);
            }
        }
        return true;
    }

    /**
     * Allows a move only if the line stays between the left thumb's right edge and the right
     * thumb, counting the line's own width.
     */
    private boolean canMovePreLine(int offsetX) {
        float nextX = preLine.getCurrentX() + offsetX;
        return nextX >= leftThumb.getX() + thumbWidth && nextX <= rightThumb.getX() - preLine.getCurrentWidth();
    }

    /**
     * Snaps to the nearest tick but stays at least one tick below the right thumb. Example: x 360
     * with 100 px intervals and right index 4 rounds to 4, is lowered to 3, and the thumb lands at
     * 300.
     */
    private void releaseLeftThumb() {
        int index = xToIndex(leftThumb.getX());
        if (index >= rightThumb.getRangeIndex()) {
            index = rightThumb.getRangeIndex() - 1;
        }
        moveThumb(leftThumb, index);
        leftThumb.setPressed(false);
    }

    /**
     * Snaps to the nearest tick but stays at least one tick above the left thumb.
     */
    private void releaseRightThumb() {
        int index = xToIndex(rightThumb.getX());
        if (index <= leftThumb.getRangeIndex()) {
            index = leftThumb.getRangeIndex() + 1;
        }
        moveThumb(rightThumb, index);
        rightThumb.setPressed(false);
    }

    /**
     * Callbacks for the host; in the calls made here, dragType is DRAG_LEFT or DRAG_RIGHT, and the
     * percents are the fractions computed in notifyRangeChanged.
     */
    public interface RangeChangeListener {

        /**
         * Listener notified when rangeSeekBar changed
         *
         * @param leftRangePercent  左边的比例，如果是一半是0.5，左上角是0
         * @param rightRangePercent 右边的比例
         */
        void onRangeChanged(
                int dragType, float leftRangePercent,
                float rightRangePercent);

        /**
         * Listener notified when thumb was dragged
         *
         * @param leftRangePercent  左边的比例，如果是一半是0.5，左上角是0
         * @param rightRangePercent 右边的比例
         */
        void onThumbDragged(
                int dragType, float leftRangePercent,
                float rightRangePercent);

        /**
         * Listener notified when a thumb is pressed
         */
        void onThumbStateChanged(int dragType);

        /**
         * Receives getPreLineRadio after each applied thumb or line move.
         */
        void onPreLineRatioChanged(float ratio);

        /**
         * Called on ACTION_DOWN when the touch hits the line; the rest of that gesture moves only
         * the line.
         */
        void onPreLinePressed();

        /**
         * Called on ACTION_UP or ACTION_CANCEL after the line was held.
         */
        void onPreLineReleased();
    }
}
