/*
 * Draws a pill-shaped recording progress bar whose full width stands for maxDuration milliseconds.
 * Finished clips are kept in segments, each followed by a zero-length divider entry, while
 * currentSegment holds the clip being recorded. The caller sets the durations, calls setProgress
 * repeatedly with the cumulative time and calls endSegment to close a clip. markLastSegmentPending
 * and removeLastSegment form a two-step undo. A handler toggles a cursor every 500 ms while not
 * recording, and release stops it.
 */
package com.jalnelix.android.lib.media.video.ui.record;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.jalnelix.android.lib.media.video.R;

import java.util.ArrayList;

public class RecordProgressView extends View{

    /** 常量 **/
    private final String TAG = "RecordProgressView";

    /** 最大时长 **/
    private int maxDuration;

    /** 最小时长 **/
    private int minDuration;
    /** 总时长 **/
    private int totalDuration;

    /** 画笔 **/
    private Paint progressPaint, pendingPaint, cursorPaint, bgPaint;
    /** 颜色 **/
    private int progressColor, pendingColor, cursorColor, bgColor;

    /**
     * Alternates clip and divider, so the last clip is always at index size-2.
     */
    private ArrayList<Segment> segments;
    private Segment currentSegment;
    /**
     * Set while a clip is marked for deletion; the next setProgress call reverts the mark.
     */
    private boolean deletePending;
    private boolean cursorVisible = false;//光标是否显示
    private boolean recording = false;//是否录制中

    private Handler handler;

    public RecordProgressView(Context context) {
        super(context);
        init();
    }

    public RecordProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecordProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        progressPaint = new Paint();
        pendingPaint = new Paint();
        cursorPaint = new Paint();
        bgPaint = new Paint();
        progressPaint.setAntiAlias(true);
        pendingPaint.setAntiAlias(true);
        cursorPaint.setAntiAlias(true);
        bgPaint.setAntiAlias(true);
        bgColor = getResources().getColor(R.color.wdv_record_progress_bg);
        progressColor = getResources().getColor(R.color.wdv_record_progress);
        pendingColor = getResources().getColor(R.color.wdv_record_progress_pending);
        cursorColor = getResources().getColor(R.color.wdv_white);
        bgPaint.setColor(bgColor);
        progressPaint.setColor(progressColor);
        pendingPaint.setColor(pendingColor);
        cursorPaint.setColor(cursorColor);

        segments = new ArrayList<>();
        currentSegment = new Segment();
        deletePending = false;
        // Bound to the looper of the thread that builds the view, so blinking runs there.
        handler = new Handler();

        scheduleBlink();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF bgRect = new RectF(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(bgRect, getHeight() / 2, getHeight() / 2, bgPaint);
        float endPos = 0f;
        int totalTime = 0;
        for (int k = 0; k < segments.size(); k++) {
            Segment segment = segments.get(k);
            float startPos = endPos;
            // Position from the running total. With maxDuration 15000, width 300 and clips of 3000
            // and 2000, the clips end at 60 and 100 px.
            endPos = (float)(totalTime + segment.duration)/maxDuration * getWidth();
            switch (segment.type) {
                case Segment.TYPE_NORMAL:
                    // Only the first clip is rounded, matching the left end of the pill
                    // background.
                    if (k == 0) {
                        RectF rect = new RectF(startPos,0,endPos,getHeight());
                        canvas.drawRoundRect(rect, getHeight()/2, getHeight()/2, progressPaint);
                    } else {
                        canvas.drawRect(startPos, 0, endPos, getHeight(), progressPaint);
                    }
                    break;
                case Segment.TYPE_PENDING:
                    float pendingEnd = endPos;
                    canvas.drawRect(startPos, 0, pendingEnd, getHeight(), pendingPaint);
                    break;
                case Segment.TYPE_DIVIDER:
                    // Dividers have zero duration, so startPos equals endPos. The strip extends
                    // leftwards by the divider width, over the end of the previous clip.
                    canvas.drawRect(startPos - getResources().getDimension(R.dimen.wdv_ugc_progress_divider),
                            0, endPos, getHeight(), cursorPaint);
                    break;
                default:
                    break;
            }
            totalTime += segment.duration;
        }
        // The current clip starts where the finished ones end; it is rounded only when no finished
        // clip exists.
        if (currentSegment != null && currentSegment.duration != 0) {
            float startPos = endPos;
            if (segments.size() > 0) {
                canvas.drawRect(startPos, 0,
                        endPos + (float) currentSegment.duration/maxDuration * getWidth(), getHeight(), progressPaint);
            }else {//当前是第一个
                RectF rect = new RectF(startPos,0,
                        (float) currentSegment.duration/maxDuration * getWidth() + endPos, getHeight());
                canvas.drawRoundRect(rect, getHeight()/2, getHeight()/2, progressPaint);
            }

            // Moves endPos to the tip of the current clip so the cursor is drawn there.
            endPos += (float) currentSegment.duration/maxDuration * getWidth();
        }

        // While the recorded total is below minDuration, a marker shows where that minimum lies;
        // min 3000, max 15000 and width 300 put it at 60 px.
        if (totalTime + currentSegment.duration< minDuration) {
            float startPos = getWidth() * ((float) minDuration / maxDuration);
            float pendingEnd = getResources().getDimension(R.dimen.wdv_ugc_progress_min_pos)
                    + (float) minDuration / maxDuration * getWidth();
            canvas.drawRect(startPos, 0, pendingEnd, getHeight(), cursorPaint);
        }

        // The cursor stays solid while recording and blinks otherwise.
        if (cursorVisible || recording) {
            canvas.drawRect(endPos, 0, endPos + getResources().
                    getDimension(R.dimen.wdv_ugc_progress_cursor), getHeight(), cursorPaint);
        }
    }

    /**
     * 设置最大时长
     * @param maxDuration 毫秒
     */
    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    /**
     * 设置最小时长
     * @param minDuration 毫秒
     */
    public void setMinDuration(int minDuration) {
        this.minDuration = minDuration;
    }

    /**
     * 开始录制，间隔调用
     * @param duration 单位：毫秒
     */
    public void setProgress(int duration) {
        // duration is cumulative over all clips; with totalDuration 5000, a call with 6200 makes
        // the current clip 1200 ms.
        recording = true;

        // Removes every posted callback, so the cursor stops toggling; recording keeps it drawn.
        cancelBlink();
        // Resuming recording reverts the first pending clip to normal.
        if (deletePending) {
            for (Segment segment : segments) {
                if (segment.type == Segment.TYPE_PENDING) {
                    segment.type = Segment.TYPE_NORMAL;
                    deletePending = false;
                    break;
                }
            }
        }

        currentSegment.type = Segment.TYPE_NORMAL;
        currentSegment.duration = duration - totalDuration;
        invalidate();
    }

    /**
     * 完成当前区间
     */
    public void endSegment() {

        recording = false;
        // A clip closed without any setProgress call is added with zero duration.
        totalDuration += currentSegment.duration;
        segments.add(currentSegment);
        Segment nextEnd = new Segment();
        nextEnd.type = Segment.TYPE_DIVIDER;
        nextEnd.duration = 0;
        segments.add(nextEnd);
        currentSegment = new Segment();

        // Blinking resumes once recording stops.
        scheduleBlink();
        invalidate();
    }

    /**
     * 标记最后一个区间待删除
     */
    public void markLastSegmentPending() {
        // Needs at least one clip-and-divider pair.
        if (segments.size() < 2) {
            return;
        }

        // size-1 is the divider, so size-2 is the last clip.
        segments.get(segments.size() - 2).type = Segment.TYPE_PENDING;
        deletePending = true;
        invalidate();
    }

    /**
     * 删除最后一个区间，回退及删除逻辑
     */
    public void removeLastSegment() {
        // Removes the divider, then its clip, and subtracts that clip's duration; with fewer than
        // two entries it only redraws.
        if (segments.size() >= 2) {
            segments.remove(segments.size() - 1);
            Segment segment = segments.remove(segments.size() - 1);
            totalDuration -= segment.duration;
        }
        invalidate();
    }

    /**
     * 清空所有区间，恢复到初始状态
     */
    public void clearSegments() {
        if (segments != null & segments.size() > 0) {
            segments.clear();
            totalDuration = 0;
        }
        invalidate();
    }

    /**
     * 光标停顿500ms的闪烁动画
     */
    private Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            // Toggles and re-posts itself, so it repeats every 500 ms until the handler's
            // callbacks are removed.
            cursorVisible = !cursorVisible;
            handler.postDelayed(blinkRunnable, 500);
            invalidate();
        }
    };

    /**
     * 光标停顿500ms的闪烁动画
     */
    private void scheduleBlink() {
        // After release the handler is null and no blink is scheduled.
        if (handler != null) {
            handler.postDelayed(blinkRunnable, 500);
        }
    }

    /**
     * 结束闪烁动画，回调函数移除
     */
    private void cancelBlink() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 释放
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            // Later scheduleBlink and cancelBlink calls become no-ops; the progress methods still
            // work.
            handler = null;
        }
    }

    /**
     * duration is in milliseconds. A type left at 0 matches no case in onDraw, so that entry only
     * adds to the running total.
     */
    private class Segment {
        public static final int TYPE_NORMAL = 1;
        public static final int TYPE_PENDING = 2;
        public static final int TYPE_DIVIDER = 3;
        public int duration;
        public int type;
    }
}
