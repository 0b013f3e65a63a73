package com.fenvolin.lib.im.ui.costomview.widget;

import android.view.View;
import android.widget.AbsListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * 列表的下拉刷新与上拉加载：SwipeRefreshLayout 下拉时回调 onRefresh；列表（RecyclerView 或 ListView）
 * 滑到底、还有下一页且不在加载中时回调 onLoad。页面拿到结果后用 setRefreshing(false)、
 * setLoading(还有下一页 ? 1 : 0) 收尾
 */
public class RefreshLoadHelper {

    public interface OnRefreshLoadListener {
        void onRefresh();

        void onLoad();
    }

    private final SwipeRefreshLayout mRefreshLayout;
    private OnRefreshLoadListener mListener;
    private boolean mLoading;
    private boolean mCanLoad;

    public RefreshLoadHelper(SwipeRefreshLayout refreshLayout, View listView) {
        mRefreshLayout = refreshLayout;
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mListener != null) {
                    mListener.onRefresh();
                } else {
                    mRefreshLayout.setRefreshing(false);
                }
            }
        });
        if (listView instanceof RecyclerView) {
            ((RecyclerView) listView).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) {
                        loadMore();
                    }
                }
            });
        } else if (listView instanceof AbsListView) {
            ((AbsListView) listView).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
                            && view.getLastVisiblePosition() == view.getCount() - 1) {
                        loadMore();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        }
    }

    private void loadMore() {
        if (!mCanLoad || mLoading || mListener == null || mRefreshLayout.isRefreshing()) {
            return;
        }
        mLoading = true;
        mListener.onLoad();
    }

    public void setOnRefreshLoadListener(OnRefreshLoadListener listener) {
        mListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshLayout.setRefreshing(refreshing);
    }

    /** 1：还有下一页，下次滑到底时加载；0：没有更多了。两者都结束正在进行的加载 */
    public void setLoading(int state) {
        mCanLoad = state == 1;
        mLoading = false;
    }

    public void setEnableRefresh(boolean enable) {
        mRefreshLayout.setEnabled(enable);
    }
}
