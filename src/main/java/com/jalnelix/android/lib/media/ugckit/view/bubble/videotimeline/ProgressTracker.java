package com.jalnelix.android.lib.media.ugckit.view.bubble.videotimeline;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Follows the user's scrolling of the thumbnail strip and reports how far it is scrolled: the
 * offset in px and its share of the whole strip (0..1). Scrolls made by code are not reported.
 */
public class ProgressTracker extends RecyclerView.OnScrollListener {

    public interface ProgressChangeListener {
        void onProgressChanged(int progress, float ratio);
    }

    private final VideoProgressView progressView;
    private final ProgressChangeListener listener;
    /**
     * Smallest move in px worth a report; 0 or less reports every move.
     */
    private final int minStep;
    private boolean userScrolling;
    private int lastReported = Integer.MIN_VALUE;

    public ProgressTracker(VideoProgressView progressView, ProgressChangeListener listener, int minStep) {
        this.progressView = progressView;
        this.listener = listener;
        this.minStep = minStep;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            userScrolling = true;
        } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            if (userScrolling) {
                report(true);
            }
            userScrolling = false;
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (userScrolling) {
            report(false);
        }
    }

    private void report(boolean force) {
        int offset = progressView.getScrolledOffset();
        if (!force && minStep > 0 && lastReported != Integer.MIN_VALUE && Math.abs(offset - lastReported) < minStep) {
            return;
        }
        lastReported = offset;
        int total = progressView.getContentWidth();
        float ratio = total <= 0 ? 0f : Math.max(0f, Math.min(1f, offset / (float) total));
        if (listener != null) {
            listener.onProgressChanged(offset, ratio);
        }
    }
}
