/*
 * Turns a press-and-drag over a RecyclerView of faces into preview callbacks. Every intercepted
 * event goes first to a gesture detector, whose long press sets a flag, and then to
 * FacePressHelper. Once the helper claims an event, RecyclerView routes the rest of that gesture
 * to onTouchEvent. The helper reports press changes back to onPressChanged, which previews each
 * newly pressed position once and ends the preview when the event is no longer a press.
 */
package com.jalnelix.android.wdb.talk.ui.emoji.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

public class FacePreviewTouchListener extends RecyclerView.SimpleOnItemTouchListener implements FacePressHelper.OnPressChangedListener {

    private FacePreviewListener listener;

    private int lastPressedPosition = -1;
    private boolean longPressed;
    private FacePressHelper touchHelper = new FacePressHelper();
    private GestureDetectorCompat gestureDetector;

    public FacePreviewTouchListener(final RecyclerView recyclerView, FacePreviewListener listener) {
        touchHelper.setOnPressChangedListener(this);
        this.listener = listener;
        gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                longPressed = true;
                touchHelper.setLongPressed(longPressed);
                // The long-press event goes straight to the helper, so the face under the finger
                // is previewed without waiting for the next move.
                onTouchEvent(recyclerView, e);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        touchHelper.setLongPressed(longPressed);
        if (touchHelper.handleTouchEvent(rv, e)) {
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        touchHelper.setLongPressed(touchHelper.isLongPressed());
        touchHelper.handleTouchEvent(rv, e);
    }

    @Override
    public void onPressChanged(boolean pressed, View v, int position, MotionEvent event) {
        if (FacePressHelper.isPressing(event)) {
            // Only a change of position fires onPreview, so small moves within one face don't
            // repeat it.
            if (pressed && lastPressedPosition != position) {
                lastPressedPosition = position;
                if (listener != null) {
                    listener.onPreview(v, position);
                }
            }
        } else {
            // Resetting to -1 and clearing the long press means the next gesture must long-press
            // again, and it previews its first face even if that face has the same position.
            lastPressedPosition = -1;
            longPressed = false;
            touchHelper.setLongPressed(longPressed);
            if (listener != null) {
                listener.onPreviewEnd();
            }
        }
    }


}
