package com.jalnelix.android.wdb.my.ui.view;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore once each time a list scrolled forward shows its last item; it arms again when
 * the list grows.
 */
public abstract class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
    private int lastRequestedCount = -1;

    public abstract void onLoadMore();

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dx <= 0 && dy <= 0) {
            return;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (!(manager instanceof LinearLayoutManager)) {
            return;
        }
        int itemCount = manager.getItemCount();
        int lastVisible = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        if (itemCount > 0 && lastVisible >= itemCount - 1 && itemCount != lastRequestedCount) {
            lastRequestedCount = itemCount;
            onLoadMore();
        }
    }
}
