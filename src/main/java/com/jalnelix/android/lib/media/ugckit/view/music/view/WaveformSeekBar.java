package com.jalnelix.android.lib.media.ugckit.view.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar drawn as the audio waveform: one bar per sample (0..255), the part before the
 * progress (0..100) highlighted. Dragging reports the progress to the listener.
 */
public class WaveformSeekBar extends View {

    public interface OnProgressChangeListener {
        void onStartTracking(float progress, boolean fromUser);

        void onProgressChanging(float progress, boolean fromUser);

        void onStopTracking(float progress, boolean fromUser);
    }

    private final Paint playedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint restPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private volatile Integer[] samples = new Integer[0];
    private float progress;
    private OnProgressChangeListener listener;

    public WaveformSeekBar(Context context) {
        this(context, null);
    }

    public WaveformSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        playedPaint.setColor(0xFFFF4444);
        restPaint.setColor(0x80FFFFFF);
    }

    /**
     * May be called from any thread.
     */
    public void setSample(Integer[] samples) {
        this.samples = samples == null ? new Integer[0] : samples;
        postInvalidate();
    }

    public void setProgress(float progress) {
        this.progress = clamp(progress);
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void setOnProgressChanged(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    private static float clamp(float progress) {
        if (Float.isNaN(progress) || progress < 0) {
            return 0;
        }
        return Math.min(progress, 100f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Integer[] data = samples;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (data.length == 0 || width <= 0 || height <= 0) {
            return;
        }
        float step = width / (float) data.length;
        float barWidth = Math.max(1f, step * 0.6f);
        float split = getPaddingLeft() + width * progress / 100f;
        float centerY = getPaddingTop() + height / 2f;
        for (int i = 0; i < data.length; i++) {
            int value = data[i] == null ? 0 : Math.max(0, Math.min(255, data[i]));
            float half = Math.max(1f, height / 2f * value / 255f);
            float left = getPaddingLeft() + i * step;
            canvas.drawRect(left, centerY - half, left + barWidth, centerY + half, left < split ? playedPaint : restPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) {
            return false;
        }
        float touched = clamp((event.getX() - getPaddingLeft()) * 100f / width);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                setProgress(touched);
                if (listener != null) {
                    listener.onStartTracking(progress, true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgress(touched);
                if (listener != null) {
                    listener.onProgressChanging(progress, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setProgress(touched);
                if (listener != null) {
                    listener.onStopTracking(progress, true);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
