/*
 * A view that reports double taps to one listener. Every constructor builds a gesture detector
 * with an inner callback, onTouchEvent feeds each event to it and then to the base view, and a
 * detected double tap goes to the last listener set, if any.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class DoubleTapView extends View {
    GestureDetector gestureDetector;
    private OnDoubleTapListener mOnDoubleTapListener;

    public DoubleTapView(Context context) {
        super(context);
        init();
    }

    public DoubleTapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DoubleTapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public DoubleTapView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Called from every constructor, so the detector exists before the first touch event.
        gestureDetector = new GestureDetector(getContext(), new DoubleTapGestureListener());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The event is consumed when either the detector or View.onTouchEvent handles it.
        boolean handled = gestureDetector.onTouchEvent(event);
        // The detector's result was taken first, so it sees every event even when the base view
        // returns true.
        return super.onTouchEvent(event) || handled;
    }

    private class DoubleTapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true here lets onTouchEvent above consume the gesture.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // With no listener set, a double tap is still consumed but nobody is notified.
            if (mOnDoubleTapListener != null) {
                mOnDoubleTapListener.onDoubleTap();
            }
            return true;
        }
    }

    /**
     * Replaces any earlier listener; null stops notifications.
     */
    public void setOnDoubleTapListener(OnDoubleTapListener listener) {
        mOnDoubleTapListener = listener;
    }

    public interface OnDoubleTapListener {
        void onDoubleTap();
    }
}
