// Stand-in for AndroidSwipeLayout (com.daimajia.swipe), not served: the surface (last child) slides aside to show the bottom view.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class SwipeLayout extends FrameLayout {
    public enum DragEdge {
        Left, Top, Right, Bottom
    }

    /** LayDown: the bottom view stays put under the surface; PullOut: it slides in with the surface. */
    public enum ShowMode {
        LayDown, PullOut
    }

    public enum Status {
        Middle, Open, Close
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final ViewDragHelper dragHelper;
    private final Map<DragEdge, View> dragEdges = new EnumMap<>(DragEdge.class);
    private final List<SwipeListener> listeners = new ArrayList<>();
    private DragEdge currentEdge = DragEdge.Right;
    private ShowMode showMode = ShowMode.PullOut;
    private boolean swipeEnabled = true;
    private boolean clickToClose;
    private Status lastStatus = Status.Close;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void removeSwipeListener(SwipeListener listener) {
        listeners.remove(listener);
    }

    public void addDrag(DragEdge edge, View child) {
        if (child == null) {
            return;
        }
        dragEdges.put(edge, child);
        currentEdge = edge;
        requestLayout();
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        requestLayout();
    }

    public void setClickToClose(boolean clickToClose) {
        this.clickToClose = clickToClose;
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    /** The view that slides: the last child. */
    public View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    public View getCurrentBottomView() {
        View v = dragEdges.get(currentEdge);
        if (v == null && getChildCount() > 1) {
            v = getChildAt(getChildCount() - 2);
        }
        return v;
    }

    private boolean horizontal() {
        return currentEdge == DragEdge.Left || currentEdge == DragEdge.Right;
    }

    private int dragDistance() {
        View bottom = getCurrentBottomView();
        if (bottom == null) {
            return 0;
        }
        return horizontal() ? bottom.getMeasuredWidth() : bottom.getMeasuredHeight();
    }

    /** Where the surface's left/top is when open. */
    private int openOffset() {
        int base = horizontal() ? getPaddingLeft() : getPaddingTop();
        switch (currentEdge) {
            case Right:
            case Bottom:
                return base - dragDistance();
            default:
                return base + dragDistance();
        }
    }

    public Status getOpenStatus() {
        View surface = getSurfaceView();
        if (surface == null) {
            return Status.Close;
        }
        int pos = horizontal() ? surface.getLeft() : surface.getTop();
        int closed = horizontal() ? getPaddingLeft() : getPaddingTop();
        if (pos == closed) {
            return Status.Close;
        }
        return pos == openOffset() ? Status.Open : Status.Middle;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View surface = getSurfaceView();
        View bottomView = getCurrentBottomView();
        if (surface == null) {
            return;
        }
        boolean open = lastStatus == Status.Open;
        int offset = open ? openOffset() - (horizontal() ? getPaddingLeft() : getPaddingTop()) : 0;
        if (horizontal()) {
            surface.offsetLeftAndRight(offset);
        } else {
            surface.offsetTopAndBottom(offset);
        }
        placeBottom(surface, bottomView);
    }

    /** The bottom view sits at its edge (LayDown) or next to the surface (PullOut). */
    private void placeBottom(View surface, View bottomView) {
        if (bottomView == null) {
            return;
        }
        int w = bottomView.getMeasuredWidth();
        int h = bottomView.getMeasuredHeight();
        int l;
        int t = getPaddingTop();
        switch (currentEdge) {
            case Left:
                l = showMode == ShowMode.PullOut ? surface.getLeft() - w : getPaddingLeft();
                break;
            case Right:
            default:
                l = showMode == ShowMode.PullOut ? surface.getRight() : getMeasuredWidth() - getPaddingRight() - w;
                break;
        }
        if (!horizontal()) {
            l = getPaddingLeft();
            t = currentEdge == DragEdge.Top
                    ? (showMode == ShowMode.PullOut ? surface.getTop() - h : getPaddingTop())
                    : (showMode == ShowMode.PullOut ? surface.getBottom() : getMeasuredHeight() - getPaddingBottom() - h);
        }
        bottomView.layout(l, t, l + w, t + h);
    }

    public void open() {
        open(true);
    }

    public void open(boolean smooth) {
        moveSurfaceTo(openOffset(), smooth);
    }

    public void close() {
        close(true);
    }

    public void close(boolean smooth) {
        moveSurfaceTo(horizontal() ? getPaddingLeft() : getPaddingTop(), smooth);
    }

    public void toggle() {
        if (getOpenStatus() == Status.Open) {
            close();
        } else {
            open();
        }
    }

    private void moveSurfaceTo(int target, boolean smooth) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        if (smooth && isLaidOut()) {
            int x = horizontal() ? target : surface.getLeft();
            int y = horizontal() ? surface.getTop() : target;
            if (dragHelper.smoothSlideViewTo(surface, x, y)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else {
            if (horizontal()) {
                surface.offsetLeftAndRight(target - surface.getLeft());
            } else {
                surface.offsetTopAndBottom(target - surface.getTop());
            }
            placeBottom(surface, getCurrentBottomView());
            dispatchStatus();
        }
    }

    private void dispatchStatus() {
        Status status = getOpenStatus();
        if (status == lastStatus) {
            return;
        }
        Status previous = lastStatus;
        lastStatus = status;
        for (SwipeListener l : new ArrayList<>(listeners)) {
            if (status == Status.Open) {
                l.onOpen(this);
            } else if (status == Status.Close) {
                l.onClose(this);
            } else if (previous == Status.Close) {
                l.onStartOpen(this);
            } else {
                l.onStartClose(this);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) {
            return false;
        }
        if (clickToClose && getOpenStatus() == Status.Open && ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && isOnSurface(ev)) {
            return true;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    private boolean isOnSurface(MotionEvent ev) {
        View surface = getSurfaceView();
        return surface != null && ev.getX() >= surface.getLeft() && ev.getX() < surface.getRight()
                && ev.getY() >= surface.getTop() && ev.getY() < surface.getBottom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled) {
            return super.onTouchEvent(event);
        }
        if (clickToClose && getOpenStatus() == Status.Open && event.getActionMasked() == MotionEvent.ACTION_UP
                && isOnSurface(event) && dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
            close();
            return true;
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    private final class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return swipeEnabled && child == getSurfaceView() && getCurrentBottomView() != null;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (!horizontal()) {
                return child.getLeft();
            }
            int closed = getPaddingLeft();
            int open = openOffset();
            return Math.max(Math.min(closed, open), Math.min(Math.max(closed, open), left));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            if (horizontal()) {
                return child.getTop();
            }
            int closed = getPaddingTop();
            int open = openOffset();
            return Math.max(Math.min(closed, open), Math.min(Math.max(closed, open), top));
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return horizontal() ? dragDistance() : 0;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return horizontal() ? 0 : dragDistance();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            placeBottom(changedView, getCurrentBottomView());
            for (SwipeListener l : new ArrayList<>(listeners)) {
                l.onUpdate(SwipeLayout.this, left - getPaddingLeft(), top - getPaddingTop());
            }
            dispatchStatus();
        }

        /** Released past half way it opens, else it closes. */
        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            for (SwipeListener l : new ArrayList<>(listeners)) {
                l.onHandRelease(SwipeLayout.this, xvel, yvel);
            }
            int pos = horizontal() ? releasedChild.getLeft() : releasedChild.getTop();
            int closed = horizontal() ? getPaddingLeft() : getPaddingTop();
            boolean open = Math.abs(pos - closed) > dragDistance() / 2;
            moveSurfaceTo(open ? openOffset() : closed, true);
        }
    }
}
