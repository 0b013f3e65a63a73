/*
 * Draws a dim overlay across the whole view, with a clear, framed rounded window centred on
 * handlePosition. It turns touches into a time offset within the start–end range. setRange and
 * setCurrentTime wait 200 ms so the view has been measured, place the window from a time, and
 * report onCoverSelected 600 ms later. Touch down and move reposition the window, recompute
 * currentTime from the handle's share of the width, and report onCoverScrolled; touch up reports
 * onCoverSelected. onMeasure sets maxPosition, and onDraw clamps the handle to between minPosition
 * and maxPosition.
 */
package com.jalnelix.android.lib.media.video.ui.cover;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.jalnelix.android.lib.media.base.util.ScreenUtils;

/**
 * Dims the thumbnail strip and draws a framed window around the selected cover position.
 */
public class CoverRectView extends View {
    Paint paint;
    float strokeWidth;
    /**
     * Width of the clear window in pixels; the frame adds strokeWidth on each side.
     */
    float handleWidth;
    /**
     * The smallest handle centre that keeps the frame's left edge at x = 0. At density 3 this is 6
     * + 93 / 2 = 52.5 px.
     */
    float minPosition;
    /**
     * The mirror of minPosition against the right edge; it stays zero until onMeasure runs.
     */
    float maxPosition;
    /**
     * The window's centre x in view pixels. Touches may set it out of range, and onDraw clamps it
     * on the next frame.
     */
    float handlePosition;
    private float cornerRadius;
    /**
     * Only endTime - startTime is used. currentTime is an offset from the start, held between 0
     * and that difference by updateCurrentTime.
     */
    private long startTime;
    private long endTime;
    private long currentTime;
    private CoverSelectView.OnCoverChangeListener changeListener;

    public CoverRectView(Context context) {
        super(context);
        initPaint();
    }

    public CoverRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CoverRectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        strokeWidth = ScreenUtils.dp2pxFloat(getContext(), 2.0F);
        handleWidth = ScreenUtils.dp2pxFloat(getContext(), 31.0F);
        minPosition = strokeWidth + handleWidth / 2;
        handlePosition = minPosition;
        cornerRadius = ScreenUtils.dp2pxFloat(getContext(), 6.0F);
    }

    public void setRange(long start, long end, long current, CoverSelectView.OnCoverChangeListener listener) {
        startTime = start;
        endTime = end;
        currentTime = current;
        changeListener = listener;

        // The delay lets the view be measured before getMeasuredWidth is read; an unmeasured width
        // of 0 would put the handle at 0.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (current > 0) {
                    // current is treated as an offset. Width 900, range 0–10000 and current 2500
                    // give a handle at 900 × 0.25 = 225.
                    handlePosition = (float) (getMeasuredWidth() * 1.0 * ((current * 1.0 / (endTime - startTime)) * 1.0));
                    invalidate();
                } else {
                    // A time of zero or less parks the handle at the left limit and derives
                    // currentTime from that spot. Width 900 and range 10000 give about 583 ms.
                    handlePosition = minPosition;
                    updateCurrentTime();
                    invalidate();
                }

                // The selection report carries the value passed in, not the recomputed
                // currentTime.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onCoverSelected(current);
                        }
                    }
                }, 600);
            }
        }, 200);
    }

    /**
     * Uses the same placement and delayed report as setRange, but with the range and listener
     * stored by the last setRange call.
     */
    public void setCurrentTime(long time) {
        currentTime = time;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (time > 0) {
                    handlePosition = (float) (getMeasuredWidth() * 1.0 * ((time * 1.0 / (endTime - startTime)) * 1.0));
                    invalidate();
                } else {
                    handlePosition = minPosition;
                    updateCurrentTime();
                    invalidate();
                }

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (changeListener != null) {
                            changeListener.onCoverSelected(time);
                        }
                    }
                }, 600);
            }
        }, 200);

    }

    /**
     * This is the inverse of the placement formula: range × handlePosition / width, rounded and
     * clamped to between 0 and the range. Width 900, range 10000 and handle 450 give 5000. With no
     * measured width it resets the handle and leaves currentTime unchanged.
     */
    private void updateCurrentTime() {
        int width = getMeasuredWidth();
        if (width == 0) {
            handlePosition = minPosition;
            return;
        }
        currentTime = Math.round((double) (endTime - startTime) * (handlePosition / (width * 1.0)));

        if (currentTime > endTime - startTime) {
            currentTime = endTime - startTime;
        } else if (currentTime < 0) {
            currentTime = 0;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The right limit follows the width offered in the latest measure pass.
        maxPosition = width - strokeWidth - handleWidth / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing goes into an offscreen layer, so the SRC_IN punch-out below clears only this
        // view's overlay and not the thumbnails beneath it.
        int layerId = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);

        paint.setColor(Color.parseColor("#99000000"));
        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), paint);


        // The clamp is written back to handlePosition, so a drag past either end snaps back when
        // the view is drawn.
        if (handlePosition < minPosition) {
            handlePosition = minPosition;
        }
        if (handlePosition > maxPosition) {
            handlePosition = maxPosition;
        }

        /* outer rect */
        float left = handlePosition - strokeWidth - handleWidth / 2;
        float top = 0;
        float right = handlePosition + strokeWidth + handleWidth / 2;
        float bottom = getMeasuredHeight();

        // The edges stay half a stroke inside the canvas so the outline is not clipped.
        left = Math.max(left, strokeWidth / 2);
        right = Math.min(right, canvas.getWidth() - strokeWidth / 2);

        // Filling with alpha 0 in SRC_IN mode clears the overlay inside the rounded rect, so the
        // strip shows through the window.
        paint.setAlpha(0);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(left, top, right, bottom, cornerRadius, cornerRadius, paint);
        paint.setAlpha(1);
        paint.setXfermode(null);


        paint.setColor(Color.parseColor("#FFE00C0C"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        // The frame is inset vertically by half a stroke because a stroke is centred on its path.
        canvas.drawRoundRect(left, top + strokeWidth / 2, right, bottom - strokeWidth / 2, cornerRadius, cornerRadius, paint);

        paint.setAlpha(1);
        paint.setXfermode(null);
        paint.setStyle(Paint.Style.FILL);

        canvas.restoreToCount(layerId);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event returns true, so the view receives the whole gesture after ACTION_DOWN.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A touch at exactly the current handle x changes nothing and sends no callback.
                if (handlePosition == event.getX()) {
                    break;
                }
                handlePosition = event.getX();
                updateCurrentTime();
                Log.i("CoverRectView", "ACTION_DOWN ,currentPlayTime is " + currentTime);
                if (changeListener != null) {
                    changeListener.onCoverScrolled(currentTime);
                }
                invalidate();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (handlePosition == event.getX()) {
                    break;
                }
                handlePosition = event.getX();
                updateCurrentTime();
                Log.i("CoverRectView", "ACTION_MOVE ,currentPlayTime is " + currentTime);
                if (changeListener != null) {
                    changeListener.onCoverScrolled(currentTime);
                }
                invalidate();
                break;
            }
            // Lifting the finger confirms the last time computed during down or move.
            case MotionEvent.ACTION_UP: {
                Log.i("CoverRectView", "ACTION_UP ,currentPlayTime is " + currentTime);
                if (changeListener != null) {
                    changeListener.onCoverSelected(currentTime);
                }
                break;
            }
        }
        return true;
    }
}
