package com.fenvolin.lib.im.ui.costomview.widget;

import android.widget.AbsListView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * 下拉刷新（SwipeRefreshLayout）与滑到底加载更多（ListView）的组合
 */
public class PullRefreshHelper {

    public interface RefreshListener {
        void onRefresh();
    }

    /**
     * 需要加载更多的页面实现
     */
    public interface LoadMoreListener {
        void onLoadMore();
    }

    private final SwipeRefreshLayout mRefreshLayout;
    private final ListView mListView;
    private boolean mLoadMoreEnabled = true;
    private RefreshListener mRefreshListener;
    private LoadMoreListener mLoadMoreListener;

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
                if (scrollState == SCROLL_STATE_IDLE && mLoadMoreEnabled && mLoadMoreListener != null
                        && view.getLastVisiblePosition() >= view.getCount() - 1) {
                    mLoadMoreListener.onLoadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void setRefreshListener(RefreshListener listener) {
        mRefreshListener = listener;
        if (listener instanceof LoadMoreListener) {
            mLoadMoreListener = (LoadMoreListener) listener;
        }
    }

    public void setLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshLayout.setRefreshing(refreshing);
    }
}
