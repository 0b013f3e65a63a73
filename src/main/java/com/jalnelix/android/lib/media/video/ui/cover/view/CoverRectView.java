/*
 * Draws a dimmed overlay across its full width with a red outlined, see-through window that the
 * user drags to choose a time. The window's centre x maps linearly onto 0..(rangeEnd -
 * rangeStart), so the time is relative to the range start. Touch down and move update the
 * position, recompute the time and call onTimeChanging; touch up calls onTimeSelected.
 * setTimeRange places the window from a given time after a short delay and reports that time as
 * selected half a second later.
 */
package com.jalnelix.android.lib.media.video.ui.cover.view;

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

public class CoverRectView extends View {

    public CoverRectView(Context context) {
        super(context);
        initPaint();
    }

    public CoverRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CoverRectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    //移动的x轴坐标
    float currentX;
    //左边的x坐标
    float initialX;
    /**
     * Rightmost allowed window centre, set in onMeasure; onDraw keeps currentX within
     * initialX..maxX.
     */
    float maxX;
    //移动矩形的宽度
    float rectWidth;
    //移动矩形上下的边框线宽度
    float padding;

    /**
     * One paint serves both drawing passes, so onDraw resets its xfermode and style at the end.
     */
    Paint paint;

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        padding = ScreenUtils.dp2px(getContext(), 2f);
        rectWidth = ScreenUtils.dp2px(getContext(), 31f);
        // Centring the window at padding + rectWidth / 2 puts its outer left edge at x = 0; with 2
        // dp and 31 dp that centre is 17.5 dp.
        currentX = initialX = padding + rectWidth / 2;

    }

    //关键时间点
    private long rangeStart, rangeEnd, currentPlayTime;
    private CoverSelectView.OnCoverTimeListener timeListener;

    /**
     * Runs 100 ms later and reads getMeasuredWidth at that point. A positive time sets the centre
     * proportionally: width 1000, range 0..10000 and time 2500 give currentX 250. Zero or negative
     * time resets to initialX and recomputes the time from it.
     */
    public void setTimeRange(long start, long end, long time, CoverSelectView.OnCoverTimeListener listener) {
        this.rangeStart = start;
        this.rangeEnd = end;
        this.currentPlayTime = time;
        this.timeListener = listener;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (time > 0) {
                    currentX = (float) ((getMeasuredWidth() * 1.0) * ((time * 1.0) / (rangeEnd - rangeStart) * 1.0));
                    invalidate();
                } else {
                    currentX = initialX;
                    computeCurrentTime();
                    invalidate();
                }

                // After another 500 ms the listener gets the time that was passed in, not the
                // value recomputed from the position.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onTimeSelected(time);
                        }
                    }
                }, 500);
            }
        }, 100);
    }

    /**
     * Maps currentX over the measured width to milliseconds and clamps it to 0..range. With width
     * 1000, currentX 250 and range 10000 the time is 2500; before measurement only currentX is
     * reset and the time is unchanged.
     */
    private void computeCurrentTime() {
        int measuredWidth = getMeasuredWidth();
        if (measuredWidth == 0) { // 还没测量过
            currentX = initialX;
            return;
        }
        currentPlayTime = Math.round((rangeEnd - rangeStart) * ((currentX * 1f) / (measuredWidth * 1.0)));
        if (currentPlayTime > (rangeEnd - rangeStart)) {
            currentPlayTime = rangeEnd - rangeStart;
        } else if (currentPlayTime < 0) {
            currentPlayTime = 0;
        }
    }

    /**
     * maxX mirrors initialX on the right, so the window's outer right edge stops at the view's
     * edge.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        maxX = measuredWidth - padding - rectWidth / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An offscreen layer is used so that the SRC_IN pass below clears pixels only in this
        // layer; restoreToCount then composites it onto the canvas.
        int saved = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null,
                Canvas.ALL_SAVE_FLAG);
        //绘制背景
        paint.setColor(Color.parseColor("#99000000"));
        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), paint);

        // Touch handlers store the raw x, so clamping happens here and later draws never leave the
        // track.
        if (currentX < initialX) {
            currentX = initialX;
        }
        if (currentX > maxX) {
            currentX = maxX;
        }
        paint.setColor(Color.parseColor("#FFE00C0C"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(padding);
        float left = currentX - padding - rectWidth / 2;
        float height = getMeasuredHeight();
        float right = currentX + padding + rectWidth / 2;
        canvas.drawRect(left, 0, right, height, paint);
        //移动的矩形中间区域透明
        paint.setAlpha(0);
        // With zero alpha and SRC_IN the inner area of the layer becomes transparent, removing the
        // dim background inside the window so the frames beneath show through.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        paint.setStyle(Paint.Style.FILL);
        // The inner rectangle is inset by the border width less 1 px on each side.
        canvas.drawRect(left + padding - 1, padding - 1, right - padding + 1, height - padding + 1, paint);

        //恢复画笔设置
        paint.setAlpha(1);
        paint.setXfermode(null);
        paint.setStyle(Paint.Style.FILL);
        canvas.restoreToCount(saved);
    }


    /**
     * Always returns true so the view receives the whole gesture, from down through move to up.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Events at an unchanged x are skipped, so no repeat time callbacks are sent.
                if (currentX != event.getX()) {
                    currentX = event.getX();
                    computeCurrentTime();
                    Log.i("CoverRectView", "ACTION_DOWN ,currentPlayTime is " + currentPlayTime);
                    if (timeListener != null) {
                        timeListener.onTimeChanging(currentPlayTime);
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentX != event.getX()) {
                    currentX = event.getX();
                    computeCurrentTime();
                    Log.i("CoverRectView", "ACTION_MOVE ,currentPlayTime is " + currentPlayTime);
                    if (timeListener != null) {
                        timeListener.onTimeChanging(currentPlayTime);
                    }
                    invalidate();
                }

                break;
            case MotionEvent.ACTION_UP:
                // Up reports the time computed by the last down or move and does not read the up
                // position.
                Log.i("CoverRectView", "ACTION_UP ,currentPlayTime is " + currentPlayTime);
                if (timeListener != null) {
                    timeListener.onTimeSelected(currentPlayTime);
                }
                break;
            default:
                break;
        }
        return true;
    }

}
