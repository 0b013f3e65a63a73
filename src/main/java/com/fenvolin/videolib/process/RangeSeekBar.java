package com.fenvolin.videolib.process;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * The editor's cut bar: two thumbs over the strip choosing a span (ms) between the bar's absolute bounds, never
 * shorter than the minimum cut. The listener hears the thumb's down and up, and each move while notifyWhileDragging;
 * isMin says the span is held at the minimum cut.
 */
public class RangeSeekBar extends View {

    public enum Thumb {MIN, MAX}

    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarValuesChanged(RangeSeekBar bar, long minValue, long maxValue, int action, boolean isMin,
                                         Thumb pressedThumb);
    }

    private final long absoluteMin;
    private final long absoluteMax;
    private long selectedMin;
    private long selectedMax;
    private long minCutTime;
    private boolean notifyWhileDragging;
    private Thumb pressedThumb;
    private OnRangeSeekBarChangeListener listener;
    private final Paint shade = new Paint();
    private final Paint thumb = new Paint();
    private final float thumbWidth;

    public RangeSeekBar(Context context, long absoluteMin, long absoluteMax) {
        super(context);
        this.absoluteMin = absoluteMin;
        this.absoluteMax = absoluteMax;
        selectedMin = absoluteMin;
        selectedMax = absoluteMax;
        thumbWidth = 12 * context.getResources().getDisplayMetrics().density;
        shade.setColor(0x99000000);
        thumb.setColor(Color.WHITE);
        setMinimumHeight((int) (50 * context.getResources().getDisplayMetrics().density));
    }

    public void setSelectedMinValue(long value) {
        selectedMin = Math.max(absoluteMin, Math.min(value, selectedMax));
        invalidate();
    }

    public void setSelectedMaxValue(long value) {
        selectedMax = Math.min(absoluteMax, Math.max(value, selectedMin));
        invalidate();
    }

    public long getSelectedMinValue() {
        return selectedMin;
    }

    public long getSelectedMaxValue() {
        return selectedMax;
    }

    public void setMinCutTime(long minCutTime) {
        this.minCutTime = minCutTime;
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    private float valueToX(long value) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + width * (value - absoluteMin) / Math.max(1, absoluteMax - absoluteMin);
    }

    private long xToValue(float x) {
        float width = Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight());
        float fraction = Math.max(0, Math.min(1, (x - getPaddingLeft()) / width));
        return absoluteMin + (long) (fraction * (absoluteMax - absoluteMin));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = valueToX(selectedMin);
        float right = valueToX(selectedMax);
        canvas.drawRect(getPaddingLeft(), 0, left, getHeight(), shade);
        canvas.drawRect(right, 0, getWidth() - getPaddingRight(), getHeight(), shade);
        canvas.drawRect(left - thumbWidth, 0, left, getHeight(), thumb);
        canvas.drawRect(right, 0, right + thumbWidth, getHeight(), thumb);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        float x = event.getX();
        if (action == MotionEvent.ACTION_DOWN) {
            pressedThumb = Math.abs(x - valueToX(selectedMin)) <= Math.abs(x - valueToX(selectedMax)) ? Thumb.MIN : Thumb.MAX;
            notifyChange(action, false);
            return true;
        }
        if (pressedThumb == null) {
            return false;
        }
        boolean isMin = false;
        if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            long value = xToValue(x);
            if (pressedThumb == Thumb.MIN) {
                isMin = value > selectedMax - minCutTime;
                selectedMin = Math.max(absoluteMin, isMin ? selectedMax - minCutTime : value);
            } else {
                isMin = value < selectedMin + minCutTime;
                selectedMax = Math.min(absoluteMax, isMin ? selectedMin + minCutTime : value);
            }
            invalidate();
        }
        if (action != MotionEvent.ACTION_MOVE || notifyWhileDragging) {
            notifyChange(action, isMin);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            pressedThumb = null;
        }
        return true;
    }

    private void notifyChange(int action, boolean isMin) {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, selectedMin, selectedMax, action, isMin, pressedThumb);
        }
    }
}
