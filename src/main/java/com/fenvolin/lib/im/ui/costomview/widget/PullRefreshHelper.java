package com.fenvolin.lib.im.ui.costomview.widget;

import android.widget.AbsListView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * 列表的下拉刷新：SwipeRefreshLayout 下拉时回调 RefreshListener，页面处理完后 setRefreshing(false)
 */
public class PullRefreshHelper {

    public interface RefreshListener {
        void onRefresh();

        /** 加载更多；setLoadMoreEnabled(false) 的页面不会用到 */
        void onLoad();
    }

    private final SwipeRefreshLayout mRefreshLayout;
    private final ListView mListView;
    private boolean mLoadMoreEnabled = true;
    private RefreshListener mRefreshListener;

    public PullRefreshHelper(SwipeRefreshLayout refreshLayout, ListView listView) {
        mRefreshLayout = refreshLayout;
        mListView = listView;
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mRefreshListener != null) {
                    mRefreshListener.onRefresh();
                } else {
                    mRefreshLayout.setRefreshing(false);
                }
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && mLoadMoreEnabled && mRefreshListener != null
                        && view.getCount() > 0
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    mRefreshListener.onLoad();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void setRefreshListener(RefreshListener listener) {
        mRefreshListener = listener;
    }

    /**
     * 列表是一次取全的页面关掉加载更多
     */
    public void setLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
    }

    public boolean isLoadMoreEnabled() {
        return mLoadMoreEnabled;
    }

    public ListView getListView() {
        return mListView;
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshLayout.setRefreshing(refreshing);
    }
}
