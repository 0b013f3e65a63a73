/*
 * Turns taps on the sticky headers drawn by a StickyRecyclerHeadersDecoration into header click
 * callbacks. Touch events reach the GestureDetector only through onInterceptTouchEvent, and only
 * while a click listener is set. The detector's single-tap callback hit-tests the decoration's
 * recorded header rectangles and reports the tapped header's view, position and header id.
 */
package com.alnora.android.lib.adapter.expand;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class StickyRecyclerHeadersTouchListener implements RecyclerView.OnItemTouchListener {

    private final GestureDetector gestureDetector;
    private final RecyclerView recyclerView;
    private final StickyRecyclerHeadersDecoration decoration;
    private OnHeaderClickListener headerClickListener;

    public StickyRecyclerHeadersTouchListener(RecyclerView recyclerView, StickyRecyclerHeadersDecoration decor) {
        Context context = recyclerView.getContext();
        gestureDetector = new GestureDetector(context, new HeaderGestureListener());
        this.recyclerView = recyclerView;
        this.decoration = decor;
    }

    /**
     * Throws IllegalStateException when the RecyclerView's adapter is not a StickyHeaderAdapter,
     * and also when no adapter is set.
     */
    public StickyHeaderAdapter getHeaderAdapter() {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (!(adapter instanceof StickyHeaderAdapter)) {
            throw new IllegalStateException("A RecyclerView with " +
                    StickyRecyclerHeadersTouchListener.class.getSimpleName() +
                    " requires a " +
                    StickyHeaderAdapter.class.getSimpleName());
        }
        return (StickyHeaderAdapter) adapter;
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        this.headerClickListener = listener;
    }

    public interface OnHeaderClickListener {
        void onHeaderClick(View header, int position, long headerId);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent event) {
        // Without a listener nothing is intercepted and the detector receives no events.
        if (headerClickListener != null) {
            if (gestureDetector.onTouchEvent(event)) {
                return true;
            }
            // Claiming an ACTION_DOWN that lands on a header keeps the item beneath the header
            // from getting the gesture.
            return event.getAction() == MotionEvent.ACTION_DOWN &&
                    decoration.findHeaderAt((int) event.getX(), (int) event.getY()) != -1;
        }
        return false;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        /* no op */
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent event) {
        /* no op */
    }

    private class HeaderGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            final int position = decoration.findHeaderAt((int) e.getX(), (int) e.getY());
            if (position != -1) {
                final View headerView = decoration.createHeaderView(recyclerView, position);
                final long headerId = getHeaderAdapter().getHeaderId(position);
                // The listener is non-null here, because the detector only receives events while
                // one is set.
                headerClickListener.onHeaderClick(headerView, position, headerId);
                recyclerView.playSoundEffect(SoundEffectConstants.CLICK);
                // The tap is also passed to the header view's own touch handling.
                headerView.onTouchEvent(e);
                return true;
            }
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Returning true makes the detector report double-tap events as handled, so
            // onInterceptTouchEvent claims them wherever they land.
            return true;
        }
    }
}
