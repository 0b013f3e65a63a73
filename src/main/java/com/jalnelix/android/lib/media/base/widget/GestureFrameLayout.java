/*
 * Sends touches on this layout through a GestureDetector and reports touch events to an optional
 * OnClickTouchListener. dispatchTouchEvent gives the listener every event before the children see
 * it. onTouchEvent, which runs only when no child consumed the event, passes events to the
 * detector, whose default listener forwards only onDown to the click callback.
 */
package com.jalnelix.android.lib.media.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public final class GestureFrameLayout extends FrameLayout {

    /**
     * Only onDown reaches the click listener. Its return value decides whether the detector claims
     * the gesture, and returning false on the down event stops this layout from getting the rest
     * of that gesture.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            if (GestureFrameLayout.this.clickTouchListener != null) {
                return GestureFrameLayout.this.clickTouchListener.onClick(motionEvent);
            }
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {

            return false;
        }

    };

    private GestureDetector gestureDetector = null;

    public GestureFrameLayout(Context context) {
        super(context);
        initGestureDetector();
    }

    public GestureFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetector();
    }

    public GestureFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGestureDetector();
    }

    private void initGestureDetector() {
        gestureDetector = new GestureDetector(this.getContext(), gestureListener);
    }

    /**
     * set your own gestureDetector instead of default gestureDetector.
     * 
     * @param gestureDetector
     *            your own gestureDetector.
     */
    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.gestureDetector != null) {
            return this.gestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    private OnClickTouchListener clickTouchListener;

    /**
     * onClick receives the down event and returns whether to keep the gesture. onDispatchTouch
     * sees every dispatched event and is a no-op by default.
     */
    public interface OnClickTouchListener {
        boolean onClick(MotionEvent motionEvent);

        default void onDispatchTouch(MotionEvent motionEvent) {}
    }

    /**
     * The listener is notified before children handle the event, so it sees events even when a
     * child consumes them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (this.clickTouchListener != null) {
            this.clickTouchListener.onDispatchTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setOnClickTouchListener(OnClickTouchListener onClickTouchListener) {
        this.clickTouchListener = onClickTouchListener;
    }

}
