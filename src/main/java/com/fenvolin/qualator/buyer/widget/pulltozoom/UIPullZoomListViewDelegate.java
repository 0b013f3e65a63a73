package com.fenvolin.qualator.buyer.widget.pulltozoom;

import android.view.MotionEvent;
import android.widget.AbsListView;

/**
 * Told by a PullToZoomListViewEx of the scrolling of its list and of each touch, pull and zoom of
 * its picture. A hook that returns true has handled that step itself, and the list skips its own.
 */
public abstract class UIPullZoomListViewDelegate {

    /** The picture is pulled larger: coeff is its height over its height at rest. */
    protected abstract boolean onZoomIn(float coeff, float headerImageWidth, float headerImageHeight);

    /** The picture is let go at coeff times its height at rest, and springs back. */
    protected abstract boolean onZoomOut(float coeff, float headerImageWidth, float headerImageHeight);

    /** A pull at the top of the list, by dx and dy pixels from where it began. */
    protected abstract boolean onPullScroll(int dx, int dy);

    /** A touch of the pull, before the list reads it. */
    protected abstract boolean onTouch(MotionEvent event);

    /** The list scrolled; by default nothing more is done. */
    public boolean onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        return false;
    }
}
