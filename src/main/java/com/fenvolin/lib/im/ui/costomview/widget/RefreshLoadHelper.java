package com.fenvolin.lib.im.ui.costomview.widget;

import android.widget.AbsListView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull to refresh through a SwipeRefreshLayout, and load-more when a list is scrolled to its
 * end. setLoading(1) says more can be loaded: the next time the end shows, onLoad runs once and
 * no other load starts until the caller sets the state again; setLoading(0) says there is no
 * more.
 */
public class RefreshLoadHelper {

    public interface OnRefreshLoadListener {
        void onRefresh();

        void onLoad();
    }

    public static final int LOAD_NONE = 0;
    public static final int LOAD_MORE = 1;
    private static final int LOADING = 2;

    private final SwipeRefreshLayout mRefreshLayout;
    private OnRefreshLoadListener mListener;
    private int mLoadState = LOAD_NONE;

    public RefreshLoadHelper(SwipeRefreshLayout refreshLayout, RecyclerView recyclerView) {
        this(refreshLayout);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                if (dy >= 0 && !rv.canScrollVertically(1)) {
                    loadIfMore();
                }
            }
        });
    }

    public RefreshLoadHelper(SwipeRefreshLayout refreshLayout, AbsListView listView) {
        this(refreshLayout);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadIfMore();
                }
            }
        });
    }

    private RefreshLoadHelper(SwipeRefreshLayout refreshLayout) {
        mRefreshLayout = refreshLayout;
        mRefreshLayout.setOnRefreshListener(() -> {
            if (mListener != null) {
                mListener.onRefresh();
            } else {
                mRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void loadIfMore() {
        if (mLoadState == LOAD_MORE && mListener != null && !mRefreshLayout.isRefreshing()) {
            mLoadState = LOADING;
            mListener.onLoad();
        }
    }

    public void setOnRefreshLoadListener(OnRefreshLoadListener listener) {
        mListener = listener;
    }

    public void setEnableRefresh(boolean enable) {
        mRefreshLayout.setEnabled(enable);
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshLayout.setRefreshing(refreshing);
    }

    /** LOAD_MORE (1) when more can be loaded, LOAD_NONE (0) when not. */
    public void setLoading(int state) {
        mLoadState = state == LOAD_MORE ? LOAD_MORE : LOAD_NONE;
    }
}
