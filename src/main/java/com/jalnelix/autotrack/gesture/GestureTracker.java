package com.jalnelix.autotrack.gesture;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

/**
 * Watches a page's touches for the tracking tool's secret gesture: three fingers held still on
 * the screen for {@link #HOLD_MILLIS}. When it is recognised the registered
 * {@link OnTrackGestureListener} is told with the activity (e.g. to open the tracking debug
 * panel). Pages pass every touch from dispatchTouchEvent to {@link #onTouchEvent}; the events are
 * only observed, never consumed.
 */
public class GestureTracker {

    public static final long HOLD_MILLIS = 1500;
    private static final int FINGERS = 3;
    private static final float SLOP_PX = 48f;

    /** Told when the gesture was made on a page. */
    public interface OnTrackGestureListener {
        void onTrackGesture(Activity activity);
    }

    private static volatile OnTrackGestureListener sListener;

    private final Activity activity;
    private long downTime = -1;
    private float startX;
    private float startY;
    private boolean fired;

    public GestureTracker(Activity activity) {
        this.activity = activity;
    }

    /** The app-wide listener; null turns the gesture off. */
    public static void setOnTrackGestureListener(OnTrackGestureListener listener) {
        sListener = listener;
    }

    public void onTouchEvent(MotionEvent ev) {
        if (sListener == null || ev == null) {
            return;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (ev.getPointerCount() == FINGERS) {
                    downTime = SystemClock.uptimeMillis();
                    startX = centerX(ev);
                    startY = centerY(ev);
                    fired = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (downTime >= 0 && ev.getPointerCount() == FINGERS && !fired) {
                    if (Math.abs(centerX(ev) - startX) > SLOP_PX || Math.abs(centerY(ev) - startY) > SLOP_PX) {
                        downTime = -1;
                    } else if (SystemClock.uptimeMillis() - downTime >= HOLD_MILLIS) {
                        fired = true;
                        OnTrackGestureListener listener = sListener;
                        if (listener != null) {
                            listener.onTrackGesture(activity);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downTime = -1;
                break;
            default:
                break;
        }
    }

    private static float centerX(MotionEvent ev) {
        float sum = 0;
        for (int i = 0; i < ev.getPointerCount(); i++) {
            sum += ev.getX(i);
        }
        return sum / ev.getPointerCount();
    }

    private static float centerY(MotionEvent ev) {
        float sum = 0;
        for (int i = 0; i < ev.getPointerCount(); i++) {
            sum += ev.getY(i);
        }
        return sum / ev.getPointerCount();
    }
}
