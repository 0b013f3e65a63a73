/*
 * Scroll listener that measures how far the list's first visible child moves during a scroll
 * started by touch, and in which direction. At touch start it snapshots the first position and
 * that child's top, bottom and height, and resets the total. Each onScroll compares the current
 * first child's edges with the snapshot, accumulates the step and refreshes the snapshot. Reaching
 * idle clears the scrolling flag and reports the last orientation. Scroll events before any touch
 * start are ignored, while fling events keep counting until idle.
 */
package com.fenvolin.qualator.buyer.widget;

import android.view.View;
import android.widget.AbsListView;

/**
 * StringDesc: list滚动监听, 提供实时滚动方向和滚动距离
 */
public class ListScrollDistanceCalculator implements AbsListView.OnScrollListener {

    /**
     * Adapter position of the first visible child at the last snapshot.
     */
    private int lastFirstPosition;
    /**
     * 上一位置第一个可见view的顶部
     **/
    private int childTop;
    /**
     * 上一位置第一个可见view的底部
     **/
    private int childBottom;
    /**
     * 上一位置第一个可见view的高度
     **/
    private int childHeight;
    /**
     * 滚动标记
     **/
    private boolean scrolling;
    /**
     * 当前滚动实时距离
     **/
    private int scrollDistance;
    /**
     * Null at touch start, and set only once the running total is nonzero.
     */
    private ScrollOri scrollOrientation;
    private OnScrollDistanceListener scrollListener;

    public ListScrollDistanceCalculator(OnScrollDistanceListener listener) {
        this.scrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // An empty list is ignored, so getChildAt(0) is never read when there are no children.
        if (view.getCount() == 0) {
            return;
        }
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                // onScrollStopped can receive null when the total never left zero since the touch
                // started.
                scrolling = false;
                if (scrollListener != null) {
                    scrollListener.onScrollStopped(scrollOrientation);
                }
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                View scrollView = view.getChildAt(0);
                lastFirstPosition = view.getFirstVisiblePosition();
                childTop = scrollView.getTop();
                childBottom = scrollView.getBottom();
                childHeight = scrollView.getHeight();
                scrolling = true;
                scrollDistance = 0;
                scrollOrientation = null;
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int currentFirstPosition, int visibleItemCount, int totalItemCount) {
        // Stays inactive until a touch scroll sets the flag.
        if (totalItemCount == 0 || !scrolling) {
            return;
        }
        View scrollView = view.getChildAt(0);
        int realTop = scrollView.getTop();
        int realBottom = scrollView.getBottom();
        int height = scrollView.getHeight();
        int positionDifference;
        // When the first position rises, the old top plus the old height gives where the next
        // item's top was. For example, top -80 and height 100 give 20; a new top of -10 yields a
        // step of -30. When the position falls, the old bottom minus the height gives where the
        // item above ended, so bottom 30 and height 100 give -70, and a new bottom of -40 yields
        // +30.
        if (currentFirstPosition > lastFirstPosition) {
            childTop += childHeight;
            positionDifference = realTop - childTop;
        } else if (currentFirstPosition < lastFirstPosition) {
            childBottom -= childHeight;
            positionDifference = realBottom - childBottom;
        } else {
            positionDifference = realBottom - childBottom;
        }

        // Running total since touch start; if it returns to exactly 0, the previous orientation is
        // kept.
        scrollDistance += positionDifference;
        // 正数向下滚动
        if (scrollDistance > 0) {
            scrollOrientation = ScrollOri.SCROLL_DOWN;
        }
        // 负数向上滚动
        if (scrollDistance < 0) {
            scrollOrientation = ScrollOri.SCROLL_UP;
        }
        if (scrollListener != null) {
            // Passes the step first, then the running total, then the orientation.
            scrollListener.onScrolled(view, positionDifference, scrollDistance, scrollOrientation);
        }
        // The snapshot is refreshed so the next call measures only new movement.
        childTop = realTop;
        childBottom = realBottom;
        childHeight = height;
        lastFirstPosition = currentFirstPosition;
    }

    public static interface OnScrollDistanceListener {
        public void onScrolled(AbsListView listView, int distanceX, int distanceY, ScrollOri oritention);

        public void onScrollStopped(ScrollOri oritention);
    }

    public static enum ScrollOri {
        SCROLL_DOWN, SCROLL_UP; // 向下滚动，向上滚动
    }
}
