/*
 * Adds press-and-drag preview to a RecyclerView of faces. A long press turns preview on and
 * replays that event into FacePreviewTouchHelper, which then intercepts the gesture and reports
 * drags back through onItemTouchMove. While the touch continues, the listener is told of each new
 * item under the finger. When the touch ends, preview is turned off and the listener is told to
 * cancel.
 */
package com.fenvolin.lib.im.emoji.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

public class FacePreviewTouchListener extends RecyclerView.SimpleOnItemTouchListener implements
        FacePreviewTouchHelper.OnItemTouchEventListener {
    
    private FacePreviewTouchHelper mFacePreviewTouchHelper;
    
    private FacePreviewListener mFacePreviewListener;
    /**
     * Remembers the last item previewed, so holding still over one face does not fire onPreview
     * again for every move event.
     */
    private int mLastPosition = RecyclerView.NO_POSITION;
    private GestureDetectorCompat mGestureDetector;
    private boolean mPreviewEnable;
    
    public FacePreviewTouchListener(final RecyclerView recyclerView, FacePreviewListener listener) {
        mFacePreviewTouchHelper = new FacePreviewTouchHelper();
        mFacePreviewTouchHelper.setOnItemTouchEventListener(this);
        mFacePreviewListener = listener;
        mGestureDetector = new GestureDetectorCompat(recyclerView.getContext(),
                new GestureDetector.SimpleOnGestureListener(){
                    @Override
                    public void onLongPress(MotionEvent e) {
                        // This flag stays true until onItemTouchMove sees a non-touch action.
                        // onInterceptTouchEvent copies it into the helper on every event, so
                        // interception lasts for the whole drag.
                        mPreviewEnable = true;
                        // Reset interceptor enable
                        mFacePreviewTouchHelper.setInterceptEnable(mPreviewEnable);
                        // Process previous touch event.
                        onTouchEvent(recyclerView, e);
                    };
                });
    }
    
    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        // Handle long press gesture.
        mGestureDetector.onTouchEvent(e);
        // Reset interceptor enable.
        mFacePreviewTouchHelper.setInterceptEnable(mPreviewEnable);
        // Returning true sends the rest of this gesture to onTouchEvent instead of letting the
        // RecyclerView scroll.
        if (mFacePreviewTouchHelper.onTouchEvent(recyclerView, e)) {
            return true;
        }
        return false;
    }
    
    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        mFacePreviewTouchHelper.setInterceptEnable(mFacePreviewTouchHelper.isInterceptEnable());
        mFacePreviewTouchHelper.onTouchEvent(recyclerView, e);
    }
    @Override
    public void onItemTouchMove(boolean isScrolling, View childView, int dragPosition,
            MotionEvent e) {
        // The helper decides whether the event still belongs to an ongoing touch. Any other action
        // ends the preview.
        if (FacePreviewTouchHelper.isActionTouch(e)) {
            // Example: dragging from item 3 to item 4 fires onPreview once for item 4. Further
            // moves over item 4 fire nothing until the finger reaches another item.
            if (isScrolling && mLastPosition != dragPosition) {
                mLastPosition = dragPosition;
                if (mFacePreviewListener != null) {
                    mFacePreviewListener.onPreview(childView, dragPosition);
                }
            }
        } else {
            // Reset mLastPosition.
            mLastPosition = RecyclerView.NO_POSITION;
            mPreviewEnable = false;
            mFacePreviewTouchHelper.setInterceptEnable(false);
            if (mFacePreviewListener != null) {
                mFacePreviewListener.onCancelPreview();
            }
        }
    }
    
}
