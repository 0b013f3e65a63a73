/*
 * Record button with a click mode that toggles between starting and stopping a video. While
 * recording, it reports elapsed time to the listener every 100 ms through a main-thread handler.
 * handleClick filters each click in order: the clickable flag, the listener's permission, the
 * minimum video time, then a 900 ms debounce. The inner drawable animates to state 1 while
 * recording and to state 0 when idle or paused.
 */
package com.jalnelix.android.wdb.ar.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalnelix.android.wdb.ar.R;

/**
 * 短视频录制按钮
 */
public class ARVideoRecordBtn extends RelativeLayout {

    /**
     * Only MODE_CLICK can start or stop recording; any other mode hides every shot view in
     * setRecordMode.
     */
    public static final int MODE_CLICK = 2;
    public static final int MODE_TOUCH = 3;
    private ImageView clickShotView;
    private View clickShotBkg;
    private View touchShotView;
    private View touchShotBkg;
    private ImageView pauseIcon;
    private boolean recording = false;
    private VideoRecordListener listener;
    private int recordMode = MODE_CLICK;
    private ViewGroup composeLayout;
    private MorphRoundRectDrawable progressDrawable;

    /**
     * Runs the progress ticks on the main thread, so listener callbacks arrive on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    public ARVideoRecordBtn(Context context) {
        super(context);
        init(context);
    }

    public ARVideoRecordBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ARVideoRecordBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public int getRecordMode() {
        return recordMode;
    }

    public void setRecordMode(int recordMode) {
        this.recordMode = recordMode;
        clickShotBkg.setVisibility(View.GONE);
        clickShotView.setVisibility(View.GONE);
        touchShotBkg.setVisibility(View.GONE);
        touchShotView.setVisibility(View.GONE);

        if (this.recordMode == MODE_CLICK) {
            clickShotBkg.setVisibility(View.VISIBLE);
            clickShotView.setVisibility(View.VISIBLE);
        }
    }

    public void setOnRecordButtonListener(VideoRecordListener listener) {
        this.listener = listener;
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ar_video_record_btn, this);
        composeLayout = findViewById(R.id.layout_compose_record_btn);
        clickShotBkg = findViewById(R.id.view_record_click_shot_bkg);
        clickShotView = findViewById(R.id.view_record_click_shot);
        pauseIcon = findViewById(R.id.iv_record_pause);

        touchShotBkg = findViewById(R.id.view_record_touch_shot_bkg);
        touchShotView = findViewById(R.id.view_record_touch_shot);

        clickShotBkg.setVisibility(View.VISIBLE);
        clickShotView.setVisibility(View.VISIBLE);
        pauseIcon.setVisibility(View.GONE);
        touchShotBkg.setVisibility(View.GONE);
        touchShotView.setVisibility(View.GONE);

        progressDrawable = new MorphRoundRectDrawable();
        progressDrawable.animateToState(0);

        clickShotView.setImageDrawable(progressDrawable);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                handleClick();
            }
        });
    }

    /**
     * Set when recording starts and read by both the progress reports and the minimum-length
     * check. It stays at 0 before the first start, so that check passes.
     */
    private long startTime;

    public void startRecording() {
        if (recordMode != MODE_CLICK) {
            return;
        }
        startTime = System.currentTimeMillis();
        progressDrawable.animateToState(1);
        // The recording flag and progress ticks are set only when a listener exists. Without one,
        // the drawable animates but recording stays false, so each click starts again.
        if (listener != null) {
            listener.onStart();
            recording = true;
            startProgress();
        }
    }

    /**
     * Resume and pause change only the drawable and the flag, without notifying the listener;
     * clearing the flag makes the next progress tick stop rescheduling itself.
     */
    public void resumeRecording() {
        progressDrawable.animateToState(1);
        recording = true;
    }

    public void pauseRecording() {
        progressDrawable.animateToState(0);
        recording = false;
    }

    private void startProgress() {
        reportProgress();
    }

    private void stopProgress() {
        handler.removeCallbacks(progressTask);
    }

    /**
     * Each tick reports the time since startTime and posts itself again 100 ms later, for as long
     * as recording stays true.
     */
    private void reportProgress() {
        if (listener != null && recording) {
            listener.onProgress(System.currentTimeMillis() - startTime);
            handler.postDelayed(progressTask, 100);
        }
    }

    Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            reportProgress();
        }
    };

    public void stopRecording() {
        if (recordMode != MODE_CLICK) {
            return;
        }
        progressDrawable.animateToState(0);
        if (listener != null) {
            listener.onStop();
            recording = false;
            stopProgress();
        }
    }

    /**
     * Minimum time in ms between the start time and an accepted click; the default of 0 disables
     * the check.
     */
    private long minVideoTime;

    public long getMinVideoTime() {
        return minVideoTime;
    }

    public void setMinVideoTime(long time) {
        minVideoTime = time;
    }

    public void handleClick() {
        if (!clickable) {
            return;
        }
        // The listener can veto any click, including one that would stop a recording.
        if (listener != null && !listener.isStartAllowed()) {
            return;
        }
        // With a minimum of 3000 ms, a click 1200 ms after the start calls onTooShort(1200) and is
        // otherwise ignored.
        if (System.currentTimeMillis() - startTime < minVideoTime) {
            if (listener != null) {
                listener.onTooShort(System.currentTimeMillis() - startTime);
            }
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        // The debounce runs after the earlier checks, so clicks they reject don't move
        // lastClickTime.
        if (currentTimeMillis - lastClickTime < 900) return;
        lastClickTime = currentTimeMillis;
        if (recordMode == MODE_CLICK) {

            if (recording) {
                stopRecording();
            } else {
                startRecording();
            }
        }
    }

    long lastClickTime = 0;

    private boolean clickable = true;

    /**
     * handleClick is public and can be called directly, so the internal flag blocks it too, not
     * just the view's own click handling.
     */
    public void setCanClick(boolean clickable) {
        setClickable(clickable);
        setEnabled(clickable);
        this.clickable = clickable;
    }

    public interface VideoRecordListener {
        /**
         * Every callback has a default, so listeners override only what they need; a start is
         * allowed by default.
         */
        default boolean isStartAllowed() {
            return true;
        }
        default void onStart() {}
        default void onStop() {}
        default void onProgress(long timeMillis) { }
        default void onTooShort(long timeMillis) { }
    }
}
