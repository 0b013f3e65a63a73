package com.fenvolin.widget.newpulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A scrolling view that refreshes when pulled down and loads more at its end. The pulling and
 * loading are done by the view of {@link com.jalnelix.vdianpulltorefresh} that this one holds;
 * this class speaks the listeners and modes its screens use.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    /** What the user may do with the list. */
    public enum Mode {
        DISABLED,
        PULL_FROM_START,
        PULL_FROM_END,
        BOTH,
        AUTO_LOAD,
        PULL_START_AND_AUTO_REFRESH
    }

    /** Told separately when the list is pulled down and when it asks for more. */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    protected final com.jalnelix.vdianpulltorefresh.PullToRefreshBase<T> inner;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> refreshListener2;
    private LoadListener loadListener;
    private OnPullRefreshListener pullRefreshListener;
    private com.fenvolin.widget.newpulltorefresh.Mode currentLoad = com.fenvolin.widget.newpulltorefresh.Mode.DISABLED;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        inner = createInner(context);
        addView(inner, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        inner.setOnRefreshListener(new com.jalnelix.vdianpulltorefresh.PullToRefreshBase.OnRefreshListener2<T>() {
            @Override
            public void onPullDownToRefresh(com.jalnelix.vdianpulltorefresh.PullToRefreshBase<T> refreshView) {
                currentLoad = com.fenvolin.widget.newpulltorefresh.Mode.PULL_FROM_START;
                notifyRefresh();
            }

            @Override
            public void onPullUpToRefresh(com.jalnelix.vdianpulltorefresh.PullToRefreshBase<T> refreshView) {
                currentLoad = com.fenvolin.widget.newpulltorefresh.Mode.AUTO_LOAD;
                notifyLoadMore();
            }
        });
        setMode(Mode.PULL_FROM_START);
    }

    /** Makes the pulling view that does the work. */
    protected abstract com.jalnelix.vdianpulltorefresh.PullToRefreshBase<T> createInner(Context context);

    public T getRefreshableView() {
        return inner.getRefreshableView();
    }

    private void notifyRefresh() {
        if (refreshListener2 != null) {
            refreshListener2.onPullDownToRefresh(this);
        }
        if (loadListener != null) {
            loadListener.onRefresh(this);
        }
        if (pullRefreshListener != null) {
            pullRefreshListener.onPullDownToRefresh(this);
        }
    }

    private void notifyLoadMore() {
        if (refreshListener2 != null) {
            refreshListener2.onPullUpToRefresh(this);
        }
        if (loadListener != null) {
            loadListener.onLoadMore(this);
        }
        if (pullRefreshListener != null) {
            pullRefreshListener.onPullUpToRefresh(this);
        }
    }

    /* ------------------------------ listeners ------------------------------ */

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.refreshListener2 = listener;
    }

    public void setOnRefreshListener(OnPullRefreshListener listener) {
        this.pullRefreshListener = listener;
    }

    public void setLoadListener(LoadListener listener) {
        this.loadListener = listener;
    }

    public void setOnLoadListener(LoadListener listener) {
        setLoadListener(listener);
    }

    /* ------------------------------ modes ------------------------------ */

    public void setMode(Mode mode) {
        if (mode == null) {
            return;
        }
        this.mode = mode;
        inner.setMode(com.jalnelix.vdianpulltorefresh.PullToRefreshBase.Mode.valueOf(mode.name()));
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(PullMode mode) {
        setMode(toMode(mode.name()));
    }

    public void setLoadMode(LoadMode mode) {
        setMode(toMode(mode.name()));
    }

    private static Mode toMode(String name) {
        return "PULL_FROM_START".equals(name) ? Mode.PULL_FROM_START
                : "AUTO_LOAD".equals(name) ? Mode.AUTO_LOAD
                : "BOTH".equals(name) ? Mode.PULL_START_AND_AUTO_REFRESH
                : Mode.DISABLED;
    }

    /** Turns refreshing by pulling down on or off, keeping loading more as it is. */
    public void setPullRefreshEnabled(boolean enabled) {
        boolean loadMore = allowsLoadMore();
        setMode(enabled ? (loadMore ? Mode.PULL_START_AND_AUTO_REFRESH : Mode.PULL_FROM_START)
                : (loadMore ? Mode.AUTO_LOAD : Mode.DISABLED));
    }

    /** Turns loading more at the end on or off, keeping refreshing as it is. */
    public void setLoadMoreEnabled(boolean enabled) {
        boolean pull = allowsPullRefresh();
        setMode(enabled ? (pull ? Mode.PULL_START_AND_AUTO_REFRESH : Mode.AUTO_LOAD)
                : (pull ? Mode.PULL_FROM_START : Mode.DISABLED));
    }

    public void setPullLoadEnabled(boolean enabled) {
        setLoadMoreEnabled(enabled);
    }

    public void setAutoLoadEnabled(boolean enabled) {
        setLoadMoreEnabled(enabled);
    }

    private boolean allowsPullRefresh() {
        return mode == Mode.PULL_FROM_START || mode == Mode.BOTH || mode == Mode.PULL_START_AND_AUTO_REFRESH;
    }

    private boolean allowsLoadMore() {
        return mode == Mode.PULL_FROM_END || mode == Mode.BOTH || mode == Mode.AUTO_LOAD
                || mode == Mode.PULL_START_AND_AUTO_REFRESH;
    }

    /** The load that runs now (or ran last): a refresh or loading more. */
    public com.fenvolin.widget.newpulltorefresh.Mode getCurrentMode() {
        return currentLoad;
    }

    /* ------------------------------ refreshing ------------------------------ */

    public boolean isRefreshing() {
        return inner.isRefreshing();
    }

    public void setRefreshing() {
        inner.setRefreshing();
    }

    public void setRefreshing(boolean doScroll) {
        inner.setRefreshing(doScroll);
    }

    public void startRefresh() {
        setRefreshing();
    }

    public void refresh() {
        setRefreshing();
    }

    /** Refreshes; showHeader says whether the header slides into view. */
    public void autoRefresh(boolean showHeader) {
        setRefreshing(showHeader);
    }

    public void onRefreshComplete() {
        inner.onRefreshComplete();
    }

    public void completeRefresh() {
        onRefreshComplete();
    }
}
