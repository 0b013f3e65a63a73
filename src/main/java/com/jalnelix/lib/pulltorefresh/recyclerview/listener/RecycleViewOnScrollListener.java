/*
 * Extends the exposure-reporting scroll listener with extras that apply only when it is built
 * around a WdRecyclerView. Scroll events and states are forwarded to an optional
 * ScrollRecycleListener, visible positions are read from the WdRecyclerView, and data preloading
 * is requested as the scroll state changes. Built from a bare TriggerReportRecycleView, it behaves
 * like the base listener.
 */
package com.jalnelix.lib.pulltorefresh.recyclerview.listener;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;

public final class RecycleViewOnScrollListener extends ReportOnScrollListener {

    /**
     * Null when the TriggerReportRecycleView constructor was used; each extra below checks it
     * before acting.
     */
    private WdRecyclerView wdbRecyclerView;

    public RecycleViewOnScrollListener(WdRecyclerView recycleView) {
        super(recycleView.getContentView());
        this.wdbRecyclerView = recycleView;
    }

    public RecycleViewOnScrollListener(TriggerReportRecycleView recycleView) {
        super(recycleView);
    }

    /**
     * Optional and replaceable at any time; it is null-checked before each call.
     */
    protected ScrollRecycleListener scrollRecycleListener;

    public ScrollRecycleListener getScrollRecycleListener() {
        return scrollRecycleListener;
    }

    public void setScrollRecycleListener(ScrollRecycleListener scrollRecycleListener) {
        this.scrollRecycleListener = scrollRecycleListener;
    }

    public void setTriggerRecycleToReport(TriggerRecycleToReport triggerRecycleToReport) {
        super.setTriggerRecycleToReport(triggerRecycleToReport);
    }

    public void setTriggerRecycleToReport(TriggerRecycleToReport triggerRecycleToReport, int timeInterval) {
        super.setTriggerRecycleToReport(triggerRecycleToReport, timeInterval);
    }

    @Override
    protected int getFirstVisiblePosition() {
        if (wdbRecyclerView != null) {
            return wdbRecyclerView.getFirstVisiblePosition();
        }
        return super.getFirstVisiblePosition();
    }

    @Override
    protected int getLastVisiblePosition() {
        if (wdbRecyclerView != null) {
            return wdbRecyclerView.getLastVisiblePosition();
        }
        return super.getLastVisiblePosition();
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // The callback gets the WdRecyclerView's content view, not the RecyclerView argument, with
        // positions read from the WdRecyclerView.
        if (scrollRecycleListener != null && wdbRecyclerView != null)
            scrollRecycleListener.onScroll(wdbRecyclerView.getContentView(), wdbRecyclerView.getFirstVisiblePosition(), wdbRecyclerView.getLastVisiblePosition());
    }

    /**
     * @param recyclerView
     * @param newState     当前滑动状态 新状态:静止 滑动  正在拖拽
     */
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (wdbRecyclerView == null) return;
        if (scrollRecycleListener != null) {
            scrollRecycleListener.onScrollStateChanged(wdbRecyclerView.getContentView(), newState);
        }
        // During dragging, preload is requested on every state change. On idle or settling,
        // requestPullUp is called first and preload runs only if it returns false. The external
        // listener is always notified before this decision.
        if (newState != RecyclerView.SCROLL_STATE_IDLE && newState != RecyclerView.SCROLL_STATE_SETTLING) {
            wdbRecyclerView.preToLoadData();
        } else {
            //已触发上拉加载时不再预加载
            if (wdbRecyclerView.requestPullUp()) {
                return;
            }
            wdbRecyclerView.preToLoadData();
        }
    }
}
