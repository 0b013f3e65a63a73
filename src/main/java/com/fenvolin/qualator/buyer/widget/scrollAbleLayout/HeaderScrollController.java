package com.fenvolin.qualator.buyer.widget.scrollAbleLayout;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * The scrolling of a layout whose first child is a header: drags and flings move the layout between
 * showing the header (0) and hiding it (maxY, the header's height less the part kept in view). Dragging
 * up hides the header first; dragging down shows it once the page's list is at its top.
 */
class HeaderScrollController {

    interface Host {
        void superScrollTo(int x, int y);

        void onScrollChanged(int scrollY, int maxY);
    }

    private final ViewGroup layout;
    private final Host host;
    private final ScrollableHelper helper;
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private float lastY;
    private boolean dragging;
    private int maxY;
    private int subtractionY;
    private boolean canScroll = true;

    HeaderScrollController(ViewGroup layout, Host host, ScrollableHelper helper) {
        this.layout = layout;
        this.host = host;
        this.helper = helper;
        scroller = new Scroller(layout.getContext());
        ViewConfiguration configuration = ViewConfiguration.get(layout.getContext());
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    ScrollableHelper getHelper() {
        return helper;
    }

    void setSubtractionY(int subtractionY) {
        this.subtractionY = subtractionY;
        layout.requestLayout();
    }

    void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    int getMaxY() {
        return maxY;
    }

    /** Measures the header, then returns the height spec that makes room to scroll it away. */
    int measure(int widthMeasureSpec, int heightMeasureSpec) {
        View header = layout.getChildCount() > 0 ? layout.getChildAt(0) : null;
        if (header != null) {
            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthMeasureSpec,
                    layout.getPaddingLeft() + layout.getPaddingRight(), header.getLayoutParams().width);
            header.measure(childWidthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            maxY = Math.max(0, header.getMeasuredHeight() - subtractionY);
        } else {
            maxY = 0;
        }
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(heightMeasureSpec) + maxY, View.MeasureSpec.EXACTLY);
    }

    int clamp(int y) {
        return Math.max(0, Math.min(y, maxY));
    }

    boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canScroll || maxY <= 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                dragging = false;
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = downY - ev.getY();
                float dx = downX - ev.getX();
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                    int scrollY = layout.getScrollY();
                    if ((dy > 0 && scrollY < maxY) || (dy < 0 && scrollY > 0 && helper.isTop())) {
                        dragging = true;
                        lastY = ev.getY();
                    }
                }
                break;
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    boolean onTouchEvent(MotionEvent ev) {
        if (!canScroll) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                int delta = (int) (lastY - ev.getY());
                lastY = ev.getY();
                layout.scrollTo(0, clamp(layout.getScrollY() + delta));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) -velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                if (Math.abs(velocity) > minFlingVelocity) {
                    scroller.fling(0, layout.getScrollY(), 0, velocity, 0, 0, 0, maxY);
                    layout.postInvalidateOnAnimation();
                }
                return true;
            default:
                return true;
        }
    }

    void animateScrollTo(int y, int duration) {
        int from = layout.getScrollY();
        scroller.startScroll(0, from, 0, clamp(y) - from, duration);
        layout.postInvalidateOnAnimation();
    }

    void computeScroll() {
        if (scroller.computeScrollOffset()) {
            layout.scrollTo(0, clamp(scroller.getCurrY()));
            layout.postInvalidateOnAnimation();
        }
    }

    /** The layout's scrollTo: clamped, and the listener told. */
    void scrollTo(int x, int y) {
        int target = clamp(y);
        host.superScrollTo(0, target);
        host.onScrollChanged(target, maxY);
    }
}
