/*
 * Moves the header vertically inside a CoordinatorLayout, driven by direct touch drags, flings and
 * nested scrolls from a scrolling sibling. All movement goes through scrollWithinBounds. It keeps
 * the offset between the collapsed offset (headerHeight minus the view's height) and an upper
 * bound of 0, or of the default offset when a bottom offset is set, and it updates the foreground
 * fade. When a touch-driven nested scroll stops with the header's top below 0, an animator brings
 * the offset back to 0. The other behaviors depend on this one and read headerHeight,
 * alphaFraction and getHeaderOffset.
 */
package com.jalnelix.android.wdb.search.behavior;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.math.MathUtils;
import androidx.core.view.NestedScrollingChild2;
import androidx.core.view.ViewCompat;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.util.ColorUtil;

/**
 * CoordinatorLayout中背景图片behavior
 * 使得其可以在竖直方向滚动
 */
public class SearchHeaderBehavior extends ViewOffsetBehavior<View> {

    private static final int INVALID_POINTER = -1;

    /**
     * Bounds from the latest scrollWithinBounds call, reused by clampAndScroll while a fling runs.
     */
    private int maxScroll;
    private int minScroll;

    /**
     * Height left visible when collapsed; set by updateHeaderRange or taken from the measured
     * height.
     */
    public int headerHeight;

    private int activePointerId = INVALID_POINTER;
    private int lastTouchY;
    /**
     * -1 means not yet read; it is loaded on the first intercepted event.
     */
    private int touchSlop = -1;

    /**
     * True from a down event inside the header until up or cancel; it gates drag interception and
     * the onTouchEvent result.
     */
    private boolean isTouchInside;
    private boolean isPinned;

    /**
     * The view with id foreground inside the header, found on the first measure; its white
     * background carries the fade.
     */
    private View foregroundView;

    private VelocityTracker velocityTracker;

    OverScroller scroller;

    private Runnable flingRunnable;
    private ValueAnimator offsetAnimator;

    private View anchorView;

    private MotionEvent lastEvent;

    private int bottomInset = 0;

    /**
     * Selects defaultOffset instead of 0 as the upper scroll bound in getHeaderOffset.
     */
    private boolean hasBottomOffset = false;

    private boolean fadeEnabled = false;

    /**
     * 竖直滚动的距离
     */
    private int startOffset = 0;

    /**
     * 1 when the foreground is fully white and 0 when it is clear; read by MainTabbarBehavior.
     */
    public float alphaFraction = 0f;

    /**
     * Pixels for 100 dp, set only by the XML constructor; the no-argument constructor leaves it 0.
     */
    private int defaultOffset;

    private class FlingRunnable implements Runnable {
        private final CoordinatorLayout parent;
        private final View target;

        FlingRunnable(CoordinatorLayout parent, View view) {
            this.parent = parent;
            this.target = view;
        }

        @Override
        public void run() {
            if (target != null && scroller != null) {
                if (scroller.computeScrollOffset()) {
                    // The scroller's Y is an absolute offset, not a delta, and it is clamped to
                    // the bounds stored by the last scrollWithinBounds call.
                    clampAndScroll(scroller.getCurrY());
                    // Post ourselves so that we run on the next animation
                    ViewCompat.postOnAnimation(target, this);
                } else {
                    // When the fling ends, a pulled-down header animates back to offset 0.
                    settle(parent, target);
                }
            }
        }
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    public SearchHeaderBehavior() {
    }

    public SearchHeaderBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultOffset = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 100);
    }

    public void setFadeMode(boolean fadeEnabled, boolean hasBottomOffset) {
        this.fadeEnabled = fadeEnabled;
        this.hasBottomOffset = hasBottomOffset;

        if (fadeEnabled && foregroundView != null) {
            // Starts the foreground transparent so the fade begins from clear.
            foregroundView.setBackgroundColor(ColorUtil.getAlphaColor(0f, Color.WHITE));
        }
    }

    public void setFadeEnabled(boolean fadeEnabled) {
        setFadeMode(fadeEnabled, false);
    }

    public int updateHeaderRange(int startOffset, int bottomOffset, boolean hasBottomOffset) {
        // Example: startOffset 150 and bottomOffset 50 give headerHeight 200, which is also
        // returned.
        int result = headerHeight = startOffset + bottomOffset;

        this.startOffset = startOffset;
        this.hasBottomOffset = hasBottomOffset;
        this.bottomInset = bottomOffset;

        return result;
    }

    public int getHeaderOffset(View child) {
        // The view is ignored; the upper scroll bound is defaultOffset only when a bottom offset
        // is set.
        return hasBottomOffset ? defaultOffset : 0;
    }

    @Override
    public boolean onMeasureChild(CoordinatorLayout parent, View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        // This runs before super measures, so it reads the height from an earlier pass and stays
        // unset until the header has been measured once.
        if (headerHeight <= 0 && child.getMeasuredHeight() > 0) {
            headerHeight = child.getMeasuredHeight();
        }

        if (foregroundView == null) {
            foregroundView = child.findViewById(R.id.foreground);
        }

        boolean result = super.onMeasureChild(parent, child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);

        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev) {
        if (touchSlop < 0) {
            touchSlop = ViewConfiguration.get(parent.getContext()).getScaledTouchSlop();
        }

        // Shortcut since we're being dragged
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isTouchInside) {
            if (activePointerId == INVALID_POINTER) {
                return false;
            }

            final int pointerIndex = ev.findPointerIndex(activePointerId);
            if (pointerIndex == -1) {
                return false;
            }

            final int y = (int) ev.getY(pointerIndex);
            final int yDiff = Math.abs(y - lastTouchY);
            // Interception starts only once the tracked pointer has moved more than the touch slop
            // from the last Y; onTouchEvent then handles the drag.
            if (yDiff > touchSlop) {
                lastTouchY = y;
                return true;
            }
        }

        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            activePointerId = INVALID_POINTER;

            final int x = (int) ev.getX();
            final int y = (int) ev.getY();
            // Only a down inside the header starts tracking; otherwise activePointerId stays
            // invalid, so later moves are not intercepted.
            isTouchInside = parent.isPointInChildBounds(child, x, y);

            if (isTouchInside) {
                lastTouchY = y;
                activePointerId = ev.getPointerId(0);
                initVelocityTracker();
                if (scroller != null && !scroller.isFinished()) {
                    // If we've received a touch down whilst we're flinging, cancel
                    scroller.abortAnimation();
                    return true;
                }
            }
        }

        if (velocityTracker != null) {
            // Every intercepted event feeds the tracker, so the fling velocity includes the moves
            // made before interception.
            velocityTracker.addMovement(ev);
        }

        return false;
    }

    private void initVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev) {
        boolean shouldInterupt = false;

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                final int activePointerIndex = ev.findPointerIndex(activePointerId);
                if (activePointerIndex == -1) {
                    return false;
                }

                final int y = (int) ev.getY(activePointerIndex);
                // Positive when the finger moves up, matching the sign used by nested scrolls.
                int dy = lastTouchY - y;

                lastTouchY = y;

                // An upper bound of 0 means a direct drag can collapse and reopen the header but
                // never pull it past offset 0.
                scrollBy(dy, getCollapsedOffset(child), 0);

                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // Switches to the other of the first two pointers: if index 0 lifts, index 1 is
                // tracked, otherwise index 0; adding 0.5 rounds the Y.
                final int newIndex = ev.getActionIndex() == 0 ? 1 : 0;
                activePointerId = ev.getPointerId(newIndex);
                lastTouchY = (int) (ev.getY(newIndex) + 0.5f);

                break;
            }
            case MotionEvent.ACTION_UP: {
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                    // 1000 gives velocity in pixels per second for the scroller.
                    velocityTracker.computeCurrentVelocity(1000);
                    float yVel = velocityTracker.getYVelocity(activePointerId);

                    // Unlike a drag, a fling may reach the full upper bound from getHeaderOffset.
                    fling(parent, child, getCollapsedOffset(child), getHeaderOffset(child), yVel);

                    shouldInterupt = true;
                }
            }
            // An up event ends the drag the same way a cancel does
            case MotionEvent.ACTION_CANCEL: {
                isTouchInside = false;
                activePointerId = INVALID_POINTER;

                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }
        }

        if (velocityTracker != null) {
            velocityTracker.addMovement(ev);
        }

        // After an up, isTouchInside is already false, so shouldInterupt keeps the event reported
        // as handled.
        return isTouchInside || shouldInterupt;
    }

    private void animateSettle(CoordinatorLayout parent, final View child) {
        // Runs only while the header's top is greater than 0, that is, when it has been pulled
        // down.
        if (child.getTop() <= 0) {
            return;
        }

        int currentOffset = getCurrentOffset();

        if (currentOffset == 0) {
            if (offsetAnimator != null && offsetAnimator.isRunning()) {
                offsetAnimator.cancel();
            }

            return;
        }

        // One animator is reused, and a running animation is cancelled before restarting, so two
        // never drive the offset at once.
        if (offsetAnimator == null) {
            offsetAnimator = new ValueAnimator();
            offsetAnimator.setInterpolator(new DecelerateInterpolator());

            offsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int topOffset = (int) animation.getAnimatedValue();
                    // Each frame sets the offset absolutely within the collapsed and upper bounds,
                    // so the fade follows the animation too.
                    scrollWithinBounds(topOffset, getCollapsedOffset(child), getHeaderOffset(child));
                }
            });
        } else {
            offsetAnimator.cancel();
        }

        offsetAnimator.setDuration(300);
        // Example: an offset of 120 decelerates to 0 over 300 ms.
        offsetAnimator.setIntValues(currentOffset, 0);
        offsetAnimator.start();
    }

    final boolean fling(CoordinatorLayout parent, View layout, int minOffset, int maxOffset, float velocity) {
        // A pending fling step is removed, so two runnables never move the header at once.
        if (flingRunnable != null) {
            layout.removeCallbacks(flingRunnable);
            flingRunnable = null;
        }

        if (scroller == null) {
            scroller = new OverScroller(layout.getContext());
        }

        // Only Y is flung, starting from the current offset and bounded by minOffset and
        // maxOffset; X stays fixed at 0.
        scroller.fling(0, getTopAndBottomOffset(), 0, Math.round(velocity), 0, 0, minOffset, maxOffset);

        if (scroller.computeScrollOffset()) {
            flingRunnable = new FlingRunnable(parent, layout);

            ViewCompat.postOnAnimation(layout, flingRunnable);
            return true;
        } else {
            // A fling that is already finished settles right away.
            settle(parent, layout);
            return false;
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        // Only vertical nested scrolls are accepted, and accepting one cancels a running settle
        // animation so it does not fight the scroll.
        boolean started = (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;

        if (started) {
            if (offsetAnimator != null) {
                offsetAnimator.cancel();
            }
        }

        return started;
    }

    public void resetHeader() {
        if (foregroundView == null) {
            return;
        }

        // Jumps straight to offset 0 with no animation. The collapsed bound is taken from the
        // foreground view's height, and nothing happens before the first measure has found that
        // view.
        scrollWithinBounds(0, getCollapsedOffset(foregroundView), getHeaderOffset(foregroundView));
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed, int type) {
        if (dy != 0) {
            if (dy > 0) {
                // Content scrolling up collapses the header first, and only the part the header
                // consumes is withheld from the target.
                consumed[1] = scrollBy(dy, getCollapsedOffset(child), getHeaderOffset(child));
            } else {
                if (!target.canScrollVertically(-1)) {
                    // With the content at its top, the header opens: a touch scroll may reach the
                    // default offset, but a fling stops at 0.
                    consumed[1] = scrollBy(dy, getCollapsedOffset(child), type != ViewCompat.TYPE_NON_TOUCH ? getHeaderOffset(child) : 0);
                } else if (isInCollapseRange(child)) {
                    // Otherwise the header moves only within the band from the collapsed offset up
                    // to headerHeight minus bottomInset above it.
                    consumed[1] = scrollToCollapsed(dy, getCollapsedOffset(child), type != ViewCompat.TYPE_NON_TOUCH ? getHeaderOffset(child) : 0);
                }

                // A fling the header can no longer absorb is stopped on the target, which must
                // implement NestedScrollingChild2.
                if (consumed[1] == 0 && type == ViewCompat.TYPE_NON_TOUCH) {
                    ((NestedScrollingChild2) target).stopNestedScroll(type);
                }
            }
        }
    }

    private boolean isInCollapseRange(View child) {
        // Example: headerHeight 200 and bottomInset 50 accept header bottoms from 200 to 350.
        return child.getBottom() >= headerHeight && child.getBottom() <= 2 * headerHeight - bottomInset;
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int type) {
        super.onStopNestedScroll(coordinatorLayout, child, target, type);

        // Only the end of a touch scroll settles the header; the end of a fling does not.
        if (type == ViewCompat.TYPE_TOUCH) {
            animateSettle(coordinatorLayout, child);
        }
    }

    int clampAndScroll(int dy) {
        return scrollWithinBounds(dy, minScroll, maxScroll);
    }

    int scrollWithinBounds(int newOffset, int minOffset, int maxOffset) {
        final int curOffset = getTopAndBottomOffset();
        int consumed = 0;

        // The bounds are stored even when no move follows, for later clampAndScroll calls.
        maxScroll = maxOffset;
        minScroll = minOffset;

        // A lower bound of 0 leaves nothing to scroll, so nothing is consumed.
        if (minOffset == 0) {
            return consumed;
        }

        // The header moves only while its current offset is already in range; an offset outside
        // the range is left alone.
        if (curOffset >= minOffset && curOffset <= maxOffset) {
            newOffset = MathUtils.clamp(newOffset, minOffset, maxOffset);

            if (curOffset != newOffset) {
                setTopAndBottomOffset(newOffset);
                // Example: current -100 and target -150 within -400 to 0 set -150 and report 50
                // consumed, the same sign as a positive dy.
                consumed = curOffset - newOffset;

                updateFade(newOffset, minOffset, maxOffset);
            }
        }

        return consumed;
    }

    private void updateFade(final int newOffset, final int minOffset, final int maxOffset) {
        if (!fadeEnabled) {
            return;
        }

        // Fully white below startOffset past the collapsed bound, clear above the upper bound
        // minus the header offset, and linear in between.
        if (maxOffset < 0 || newOffset < startOffset + minOffset) {
            alphaFraction = 1 - 0;
        } else if (newOffset > maxOffset - getHeaderOffset(foregroundView)) {
            alphaFraction = 1 - 1f;
        } else {
            // Example: with bounds -400 to 0, startOffset 100 and header offset 0, offset -300
            // gives 1, -150 gives 0.5, and 0 gives 0.
            alphaFraction = 1 - Float.valueOf(newOffset - minOffset - startOffset) / (maxOffset - getHeaderOffset(foregroundView) - minOffset - startOffset);
        }

        foregroundView.setBackgroundColor(ColorUtil.getAlphaColor(alphaFraction, Color.WHITE));
    }

    int getCurrentOffset() {
        return getTopAndBottomOffset();
    }

    final int scrollBy(int dy, int minOffset, int maxOffset) {
        // The new offset is the current offset minus dy.
        return scrollWithinBounds(getCurrentOffset() - dy, minOffset, maxOffset);
    }

    final int scrollToCollapsed(int dy, int minOffset, int maxOffset) {
        // The upper bound is computed from minOffset, headerHeight and bottomInset; the maxOffset
        // argument is not used.
        return scrollWithinBounds(getCurrentOffset() - dy, minOffset, minOffset + headerHeight - bottomInset);
    }

    int getCollapsedOffset(View child) {
        // Example: a 600-pixel header with headerHeight 200 collapses to -400.
        return -child.getHeight() + headerHeight;
    }

    void settle(CoordinatorLayout parent, View child) {
        animateSettle(parent, child);
    }
}
