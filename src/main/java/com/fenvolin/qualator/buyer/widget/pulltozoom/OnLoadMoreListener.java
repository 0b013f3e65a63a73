package com.fenvolin.qualator.buyer.widget.pulltozoom;

import android.widget.AbsListView;

/** The older name of LoadMoreExpandableListView's listener: the list's load-more calls onLoadMore. */
public interface OnLoadMoreListener extends LoadMoreExpandableListView.LoadMoreListener {
    void onLoadMore(AbsListView listView);

    @Override
    default void loadMoreData(AbsListView view) {
        onLoadMore(view);
    }
}
