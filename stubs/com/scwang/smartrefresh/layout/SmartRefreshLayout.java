// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh), not served: pull the content down to refresh or up to load more.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final int touchSlop;
    private final int defaultTriggerSize;
    private final boolean horizontal;
    private RefreshHeader header;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private OnMultiPurposeListener multiPurposeListener;
    private RefreshState state = RefreshState.None;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean enableAutoLoadMore = true;
    private boolean enableOverScrollDrag;
    private boolean enableOverScrollBounce = true;
    private int reboundDuration = 300;
    private float dragRate = 0.5f;
    private float footerTriggerRate = 1f;
    private float downPos;
    private float offset;
    private boolean dragging;
    private ValueAnimator animator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, false);
    }

    protected SmartRefreshLayout(Context context, AttributeSet attrs, boolean horizontal) {
        super(context, attrs);
        this.horizontal = horizontal;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        defaultTriggerSize = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    /** The first child that is not the header. */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (header == null || child != header.getView()) {
                return child;
            }
        }
        return null;
    }

    private boolean canScroll(int direction) {
        View c = content();
        if (c == null) {
            return false;
        }
        return horizontal ? c.canScrollHorizontally(direction) : c.canScrollVertically(direction);
    }

    private int headerTrigger() {
        View h = header == null ? null : header.getView();
        int size = h == null ? 0 : (horizontal ? h.getWidth() : h.getHeight());
        return size > 0 ? size : defaultTriggerSize;
    }

    private int footerTrigger() {
        return Math.max(1, (int) (defaultTriggerSize * footerTriggerRate));
    }

    @Override
    public RefreshLayout setRefreshHeader(RefreshHeader newHeader) {
        if (header != null) {
            removeView(header.getView());
        }
        header = newHeader;
        if (newHeader != null) {
            FrameLayout.LayoutParams lp = horizontal
                    ? new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(newHeader.getView(), 0, lp);
            applyOffset();
        }
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    /** Whether reaching the end of the content starts a load by itself. */
    @Override
    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        enableAutoLoadMore = enabled;
        return this;
    }

    /** Whether the content may be dragged past its ends when nothing is to be loaded. */
    @Override
    public RefreshLayout setEnableOverScrollDrag(boolean enabled) {
        enableOverScrollDrag = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableOverScrollBounce(boolean enabled) {
        enableOverScrollBounce = enabled;
        return this;
    }

    @Override
    public RefreshLayout setReboundDuration(int duration) {
        reboundDuration = Math.max(0, duration);
        return this;
    }

    @Override
    public RefreshLayout setDragRate(float rate) {
        dragRate = rate;
        return this;
    }

    @Override
    public RefreshLayout setFooterTriggerRate(float rate) {
        footerTriggerRate = rate;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        refreshListener = listener;
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnMultiPurposeListener(OnMultiPurposeListener listener) {
        multiPurposeListener = listener;
        return this;
    }

    @Override
    public RefreshState getState() {
        return state;
    }

    private void setState(RefreshState newState) {
        RefreshState old = state;
        if (old == newState) {
            return;
        }
        state = newState;
        if (header != null) {
            header.onStateChanged(this, old, newState);
        }
        if (multiPurposeListener != null) {
            multiPurposeListener.onStateChanged(this, old, newState);
        }
    }

    private float pos(MotionEvent ev) {
        return horizontal ? ev.getX() : ev.getY();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downPos = pos(ev);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (state != RefreshState.None || dragging) {
                    break;
                }
                float d = pos(ev) - downPos;
                boolean pullStart = d > touchSlop && !canScroll(-1) && (enableRefresh || enableOverScrollDrag);
                boolean pullEnd = d < -touchSlop && !canScroll(1) && (enableLoadMore || enableOverScrollDrag);
                if (pullStart || pullEnd) {
                    dragging = true;
                    downPos = pos(ev);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveSpinner((pos(ev) - downPos) * dragRate, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                release();
                return true;
            default:
                return true;
        }
    }

    private void moveSpinner(float newOffset, boolean isDragging) {
        offset = newOffset;
        applyOffset();
        if (offset > 0) {
            int trigger = headerTrigger();
            float percent = offset / trigger;
            if (isDragging && enableRefresh) {
                setState(percent >= 1f ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
            }
            if (header != null) {
                header.onMoving(isDragging, percent, (int) offset, trigger, trigger * 2);
            }
            if (multiPurposeListener != null) {
                multiPurposeListener.onHeaderMoving(header, isDragging, percent, (int) offset, trigger, trigger * 2);
            }
        } else if (offset < 0) {
            int trigger = footerTrigger();
            float percent = -offset / trigger;
            if (isDragging && enableLoadMore) {
                setState(percent >= 1f ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
            }
            if (multiPurposeListener != null) {
                multiPurposeListener.onFooterMoving(null, isDragging, percent, (int) -offset, trigger, trigger * 2);
            }
        }
    }

    private void applyOffset() {
        View c = content();
        if (c != null) {
            if (horizontal) {
                c.setTranslationX(offset);
            } else {
                c.setTranslationY(offset);
            }
        }
        if (header != null) {
            View h = header.getView();
            if (horizontal) {
                h.setTranslationX(offset - headerTrigger());
            } else {
                h.setTranslationY(offset - headerTrigger());
            }
        }
    }

    private void release() {
        if (state == RefreshState.ReleaseToRefresh) {
            int trigger = headerTrigger();
            if (multiPurposeListener != null) {
                multiPurposeListener.onHeaderReleased(header, trigger, trigger * 2);
                multiPurposeListener.onHeaderStartAnimator(header, trigger, trigger * 2);
            }
            animateTo(trigger);
            setState(RefreshState.Refreshing);
            if (refreshListener != null) {
                refreshListener.onRefresh(this);
            }
            if (multiPurposeListener != null && multiPurposeListener != refreshListener) {
                multiPurposeListener.onRefresh(this);
            }
        } else if (state == RefreshState.ReleaseToLoad) {
            int trigger = footerTrigger();
            if (multiPurposeListener != null) {
                multiPurposeListener.onFooterReleased(null, trigger, trigger * 2);
                multiPurposeListener.onFooterStartAnimator(null, trigger, trigger * 2);
            }
            animateTo(-trigger);
            setState(RefreshState.Loading);
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore(this);
            }
            if (multiPurposeListener != null && multiPurposeListener != loadMoreListener) {
                multiPurposeListener.onLoadMore(this);
            }
        } else {
            animateTo(0);
            setState(RefreshState.None);
        }
    }

    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        if (reboundDuration == 0 || !enableOverScrollBounce && target == 0) {
            moveSpinner(target, false);
            return;
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(reboundDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                moveSpinner((Float) a.getAnimatedValue(), false);
            }
        });
        animator.start();
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(0);
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state != RefreshState.Refreshing) {
                    return;
                }
                int stay = header == null ? 0 : header.onFinish(SmartRefreshLayout.this, true);
                if (multiPurposeListener != null) {
                    multiPurposeListener.onHeaderFinish(header, true);
                }
                setState(RefreshState.RefreshFinish);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateTo(0);
                        setState(RefreshState.None);
                    }
                }, Math.max(0, stay));
            }
        }, Math.max(0, delayed));
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        return finishLoadMore(0);
    }

    @Override
    public RefreshLayout finishLoadMore(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state != RefreshState.Loading) {
                    return;
                }
                if (multiPurposeListener != null) {
                    multiPurposeListener.onFooterFinish(null, true);
                }
                setState(RefreshState.LoadFinish);
                animateTo(0);
                setState(RefreshState.None);
            }
        }, Math.max(0, delayed));
        return this;
    }
}
