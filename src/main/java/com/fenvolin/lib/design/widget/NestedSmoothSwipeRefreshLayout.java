/*
 * Wraps SwipeRefreshLayout so it works with a scrollable view nested inside its content. It finds
 * that inner scroller in one of two ways: from the view that last started a nested scroll, or by
 * searching the content, going through the current page when the content is a ViewPager. It
 * forwards scrollBy, scrollTo, canScrollVertically and the fading-edge setting to that scroller.
 * It reads the spinner's position to report whether a pull or refresh is under way or the pull has
 * passed the trigger distance. On a move above the layout's top, it snaps the spinner back out of
 * sight.
 */
package com.fenvolin.lib.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

public class NestedSmoothSwipeRefreshLayout extends SwipeRefreshLayout {

    private View progressImage;
    /**
     * Starts at the spinner's end offset, read during field initialisation. It then takes each
     * value passed to setDistanceToTriggerSync, and isPulledPastTrigger compares against it.
     */
    private int distanceToTrigger = getProgressViewEndOffset();
    /**
     * Cached inner scroller, set by onStartNestedScroll or by the search in getNestedTargetView.
     * The search runs again once this view has no parent.
     */
    private View nestedTarget;

    public NestedSmoothSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public NestedSmoothSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setVerticalFadingEdgeEnabled(boolean verticalFadingEdgeEnabled) {
        super.setVerticalFadingEdgeEnabled(verticalFadingEdgeEnabled);

        if (getNestedTargetView() != null) {
            getNestedTargetView().setVerticalFadingEdgeEnabled(verticalFadingEdgeEnabled);
        }
    }

    @Override
    public void setDistanceToTriggerSync(int distance) {

        super.setDistanceToTriggerSync(distance);

        distanceToTrigger = distance;
    }

    /**
     * Searches again when nothing is cached or the cached view has no parent. The last ViewGroup
     * child is the root of the search.
     */
    private View getNestedTargetView() {
        if (nestedTarget == null || nestedTarget.getParent() == null) {
            ViewGroup temp = null;
            // The loop keeps overwriting temp, so later ViewGroup children replace earlier ones.
            // The spinner is an ImageView, not a ViewGroup, so it is never picked.
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof ViewGroup) {
                    temp = (ViewGroup) (getChildAt(i));
                }
            }

            if (temp == null)
                return null;

            if (temp instanceof ViewPager) {
                ViewPager pager = (ViewPager) temp;
                // The page on screen is the child whose left edge equals the pager's horizontal
                // scroll, e.g. the second page when pages are 1080px wide and scrollX is 1080. If
                // no child matches, the pager itself stays the search root.
                int left = pager.getScrollX();
                for (int i = 0; i < pager.getChildCount(); i++) {
                    View child = pager.getChildAt(i);
                    if (pager.getChildAt(i).getLeft() == left) {
                        temp = child instanceof ViewGroup ? (ViewGroup) child : null;
                        break;
                    }
                }

                if (temp == null)
                    return null;
            }

            // A null search result leaves the cache empty, so the next call searches again.
            if (isNestedScrollable(temp))
                nestedTarget = temp;
            else
                nestedTarget = findNestedTarget(temp);
        }

        return nestedTarget;
    }

    /**
     * Searches depth-first in child order, and the first visible scrollable view wins. A child
     * that is not scrollable, or is scrollable but not visible, is searched inside when it is a
     * ViewGroup.
     */
    private View findNestedTarget(ViewGroup view) {
        View nestedTarget = null;
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (isNestedScrollable(child)
                    && child.getVisibility() == VISIBLE) {
                nestedTarget = child;

            } else if (child instanceof ViewGroup) {
                nestedTarget = findNestedTarget((ViewGroup) child);
            }

            if (nestedTarget != null)
                break;
        }

        return nestedTarget;
    }

    private boolean isNestedScrollable(View v){
        return (v instanceof RecyclerView)
                || (v instanceof SwipeRefreshLayout)
                || (v instanceof NestedScrollView)
                || (v instanceof NestedSmoothOverLayout);
    }

    @Override
    public void scrollBy(int x, int y) {
        // Scrolls requested in code move the inner scroller's content rather than this layout. The
        // layout scrolls itself only when no scroller is found.
        if (getNestedTargetView() != null)
            getNestedTargetView().scrollBy(x, y);
        else
            super.scrollBy(x, y);
    }

    @Override
    public void scrollTo(int x, int y) {
        if (getNestedTargetView() != null)
            getNestedTargetView().scrollTo(x, y);
        else
            super.scrollTo(x, y);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target,
                                       int nestedScrollAxes) {
        // The view that starts a nested scroll replaces whatever the search cached, so later
        // forwarding follows the view being dragged.
        nestedTarget = target;
        return super.onStartNestedScroll(child, target, nestedScrollAxes);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // A parent asking this layout whether it can scroll gets the inner scroller's answer.
        if (getNestedTargetView() != null)
            return getNestedTargetView().canScrollVertically(direction);
        else
            return super.canScrollVertically(direction);
    }

    private View getProgressView() {
        // The search runs only while nothing is cached, and the last ImageView child is taken as
        // the spinner.
        if (progressImage == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof ImageView) {
                    progressImage = child;
                }
            }
        }
        return progressImage;
    }

    public int getProgressViewCurrentOffset() {
        // The bottom edge is in this layout's coordinates, so it is zero or less while the spinner
        // is parked above the top.
        return getProgressView().getBottom();
    }

    /**
     * Whether the outer layout must not scroll now: while the spinner is being pulled down (it
     * shows below its start) or a refresh is running.
     */
    public boolean shouldBlockScroll() {
        return isRefreshing() || getProgressViewCurrentOffset() > 0;
    }

    public boolean isPulledPastTrigger() {
        // Example: with a trigger distance of 64px, a spinner bottom of 80 gives true and 50 gives
        // false.
        return !isRefreshing() && getProgressViewCurrentOffset() > distanceToTrigger;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);
        // The superclass handles the gesture first, so the reset below overrides whatever spinner
        // position it set.
        boolean result = super.onTouchEvent(ev);
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // A negative y means the finger is above this layout's top edge. Offsetting by
                // minus the bottom moves the bottom to 0, e.g. a bottom of 30 shifts up by 30.
                if (!isRefreshing() && ev.getY() < 0) {
                    // 上拉复位
                    ViewCompat.offsetTopAndBottom(getProgressView(), -getProgressViewCurrentOffset());
                    Log.e("-------------", getProgressViewCurrentOffset() + " , " + isPulledPastTrigger());
                }
                break;
        }

        return result;
    }
}
