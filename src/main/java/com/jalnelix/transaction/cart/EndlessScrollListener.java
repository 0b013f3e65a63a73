/*
 * Calls onLoadMore with rising page numbers when a linear list is scrolled near its end. Each page
 * request sets the loading flag, and no further page is requested until the owner calls
 * setLoading(false).
 */
package com.jalnelix.transaction.cart;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Incremented before each call, so the first page requested is 1.
     */
    private int currentPage = 0;
    private int previousTotal = 0;
    private boolean loading = true;
    private LinearLayoutManager layoutManager;
    int lastVisiblePosition;
    private int itemCount;
    private int visibleCount;
    private int firstVisiblePosition;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onLoadMore(int page);

    public void resetPreviousTotal() {
        this.previousTotal = 0;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // A null manager from the constructor is replaced by the RecyclerView's own, which must be
        // a LinearLayoutManager or the cast throws.
        if (layoutManager == null) {
            layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        }
        lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        visibleCount = recyclerView.getChildCount();
        itemCount = layoutManager.getItemCount();
        firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        // While loading, previousTotal keeps the largest item count seen; it does not clear the
        // loading flag.
        if (loading) {
            if (itemCount > previousTotal) {
                previousTotal = itemCount;
            }
        }
        // 距离列表末尾不超过4项时加载下一页
        if (!loading && (itemCount - lastVisiblePosition) <= 4) {
            // Fires when the item count minus the last visible position is at most 4, e.g. 20
            // items with position 16 last visible gives 4 and requests the next page.
            onLoadMore(++currentPage);
            // Set after the call so later scroll events skip the request until setLoading(false)
            // is called.
            loading = true;
        }
    }
}
