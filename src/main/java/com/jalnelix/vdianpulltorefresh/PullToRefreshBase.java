package com.jalnelix.vdianpulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A view that wraps a scrolling view (the refreshable view) and lets the user pull it down from
 * its top to refresh: a header follows the pull and, once pulled past its height and released,
 * shows the refreshing state until {@link #onRefreshComplete()}. The mode says whether pulling
 * down and loading more at the end are allowed; subclasses do the loading at the end.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    private static final float FRICTION = 2.0f;
    private static final int SMOOTH_SCROLL_DURATION_MS = 200;

    /** What the user may do with the list. */
    public enum Mode {
        DISABLED,
        PULL_FROM_START,
        PULL_FROM_END,
        BOTH,
        AUTO_LOAD,
        PULL_START_AND_AUTO_REFRESH;

        /** Whether the list may be pulled down to refresh. */
        public boolean permitsPullToRefresh() {
            return this == PULL_FROM_START || this == BOTH || this == PULL_START_AND_AUTO_REFRESH;
        }

        /** Whether more is loaded when the end of the list is reached. */
        public boolean permitsLoadMore() {
            return this == PULL_FROM_END || this == BOTH || this == AUTO_LOAD || this == PULL_START_AND_AUTO_REFRESH;
        }
    }

    public enum Orientation {
        VERTICAL,
        HORIZONTAL
    }

    /** Where a pull down stands. */
    public enum State {
        RESET,
        PULL_TO_REFRESH,
        RELEASE_TO_REFRESH,
        REFRESHING
    }

    /** Told when the list is refreshed (pulled down) or asks for more. */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Told separately when the list is pulled down and when it asks for more. */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Told separately when the list is pulled down and when it asks for more. */
    public interface OnPullRefreshListener<V extends View> extends OnRefreshListener2<V> {
    }

    /** Told when the last item of the list comes into view. */
    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    protected T refreshableView;
    private final LoadingLayout headerLayout;
    private Mode mode = Mode.PULL_FROM_START;
    private Mode currentMode = Mode.PULL_FROM_START;
    private State state = State.RESET;
    private boolean scrollingWhileRefreshingEnabled = true;

    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;

    private final int touchSlop;
    private float initialY;
    private float lastY;
    private boolean beingDragged;
    private ValueAnimator scrollAnimator;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerLayout = new FlipLoadingLayout(context, Mode.PULL_FROM_START, Orientation.VERTICAL, null);
        addView(headerLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        updateHeaderPadding();
    }

    /** Makes the view that is wrapped. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the wrapped view shows its very top, so a pull down may start. */
    protected abstract boolean isReadyForPullStart();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        if (mode == null) {
            return;
        }
        this.mode = mode;
        this.currentMode = mode;
        onModeChanged(mode);
    }

    public final Mode getMode() {
        return mode;
    }

    public final Mode getCurrentMode() {
        return currentMode;
    }

    /** Called when the mode is set, for subclasses that show the end of the list. */
    protected void onModeChanged(Mode mode) {
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.onRefreshListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.onRefreshListener2 = listener;
    }

    public void setScrollingWhileRefreshingEnabled(boolean enabled) {
        this.scrollingWhileRefreshingEnabled = enabled;
    }

    public final boolean isRefreshing() {
        return state == State.REFRESHING;
    }

    /** Shows the refreshing header and refreshes, as if the user had pulled down. */
    public final void setRefreshing() {
        setRefreshing(true);
    }

    /** Refreshes; doScroll says whether the header slides into view. */
    public final void setRefreshing(boolean doScroll) {
        if (isRefreshing()) {
            return;
        }
        state = State.REFRESHING;
        currentMode = Mode.PULL_FROM_START;
        headerLayout.refreshing();
        if (doScroll) {
            smoothScrollTo(-headerLayout.getContentSize());
        }
        notifyPullDown();
    }

    /** The refresh is over: the header slides away. */
    public void onRefreshComplete() {
        if (state == State.RESET && getScrollY() == 0) {
            return;
        }
        state = State.RESET;
        currentMode = mode;
        headerLayout.reset();
        smoothScrollTo(0);
    }

    /** Tells the listeners of a refresh. */
    protected void notifyPullDown() {
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
        if (onRefreshListener2 != null) {
            onRefreshListener2.onPullDownToRefresh(this);
        }
    }

    /** Tells the listeners that more is wanted. */
    protected void notifyLoadMore() {
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
        if (onRefreshListener2 != null) {
            onRefreshListener2.onPullUpToRefresh(this);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateHeaderPadding();
    }

    private void updateHeaderPadding() {
        int headerHeight = headerLayout.getContentSize();
        setPadding(getPaddingLeft(), -headerHeight, getPaddingRight(), getPaddingBottom());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (isRefreshing() && !scrollingWhileRefreshingEnabled) {
            return true;
        }
        if (!mode.permitsPullToRefresh() || isRefreshing()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                if (y - initialY > touchSlop && isReadyForPullStart()) {
                    lastY = y;
                    beingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
            default:
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mode.permitsPullToRefresh() || isRefreshing()) {
            return isRefreshing() && !scrollingWhileRefreshingEnabled;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = event.getY();
                return isReadyForPullStart();
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged) {
                    return false;
                }
                lastY = event.getY();
                pullEvent();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!beingDragged) {
                    return false;
                }
                beingDragged = false;
                if (state == State.RELEASE_TO_REFRESH) {
                    setRefreshing(true);
                } else {
                    state = State.RESET;
                    headerLayout.reset();
                    smoothScrollTo(0);
                }
                return true;
            default:
                return false;
        }
    }

    private void pullEvent() {
        int scroll = Math.round(Math.min(initialY - lastY, 0) / FRICTION);
        scrollTo(0, scroll);
        int headerHeight = headerLayout.getContentSize();
        if (headerHeight > 0) {
            headerLayout.onPullScale(Math.abs(scroll) / (float) headerHeight);
        }
        if (scroll != 0) {
            if (state != State.PULL_TO_REFRESH && headerHeight >= Math.abs(scroll)) {
                state = State.PULL_TO_REFRESH;
                headerLayout.pullToRefresh();
            } else if (state != State.RELEASE_TO_REFRESH && headerHeight < Math.abs(scroll)) {
                state = State.RELEASE_TO_REFRESH;
                headerLayout.releaseToRefresh();
            }
        }
    }

    private void smoothScrollTo(int target) {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        int start = getScrollY();
        if (start == target) {
            return;
        }
        scrollAnimator = ValueAnimator.ofInt(start, target);
        scrollAnimator.setDuration(SMOOTH_SCROLL_DURATION_MS);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        scrollAnimator.start();
    }
}
