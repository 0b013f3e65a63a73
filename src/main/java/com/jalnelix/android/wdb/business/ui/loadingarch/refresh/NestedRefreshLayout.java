package com.jalnelix.android.wdb.business.ui.loadingarch.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull to refresh around a scrolling view: its first child is the header (a
 * NestedRefreshHeadLayout), the second the content. Pulling the content down while it is at its
 * top shows the header; letting go past the header's height starts a refresh (listeners told)
 * until setRefreshing(false).
 */
public class NestedRefreshLayout extends FrameLayout implements IRefreshSender {
    private final List<IRefreshListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private float downY;
    private boolean dragging;
    private boolean refreshing;
    private float offset;

    public NestedRefreshLayout(Context context) {
        this(context, null);
    }

    public NestedRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addRefreshListener(IRefreshListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private View header() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private View content() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int headerHeight() {
        View header = header();
        return header == null ? 0 : header.getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View header = header();
        if (header != null) {
            header.setTranslationY(-headerHeight() + offset);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        if (refreshing || content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop && !content.canScrollVertically(-1)) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveTo(Math.max(0, (ev.getY() - downY) / 2));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (offset >= headerHeight() && headerHeight() > 0) {
                    startRefresh();
                } else {
                    moveTo(0);
                }
                return true;
            default:
                return true;
        }
    }

    private void moveTo(float newOffset) {
        offset = newOffset;
        View header = header();
        View content = content();
        if (content != null) {
            content.setTranslationY(offset);
        }
        if (header != null) {
            header.setTranslationY(-headerHeight() + offset);
            if (header instanceof NestedRefreshHeadLayout && !refreshing) {
                ((NestedRefreshHeadLayout) header).setState(offset >= headerHeight()
                        ? NestedRefreshHeadLayout.STATE_RELEASE : NestedRefreshHeadLayout.STATE_PULL);
            }
        }
    }

    private void startRefresh() {
        refreshing = true;
        moveTo(headerHeight());
        View header = header();
        if (header instanceof NestedRefreshHeadLayout) {
            ((NestedRefreshHeadLayout) header).setState(NestedRefreshHeadLayout.STATE_REFRESHING);
        }
        for (IRefreshListener listener : new ArrayList<>(listeners)) {
            listener.onRefresh(this);
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        if (refreshing && !this.refreshing) {
            startRefresh();
        } else if (!refreshing && this.refreshing) {
            this.refreshing = false;
            moveTo(0);
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }
}
