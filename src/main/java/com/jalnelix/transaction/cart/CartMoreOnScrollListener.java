/*
 * Watches scrolling of a list laid out by a LinearLayoutManager. Once the last visible row comes
 * within four rows of the end while canLoadMore is false, it calls onLoadMore with a rising page
 * number. After each such call the flag goes back to true, so another call first needs
 * setCanLoadMore(false) again.
 */
package com.jalnelix.transaction.cart;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class CartMoreOnScrollListener extends RecyclerView.OnScrollListener {
    int lastVisiblePosition;
    private int previousTotal = 0;
    private boolean canLoadMore = true;
    private int visibleItemCount;
    /**
     * The current number of items in the layout manager
     */
    private int totalItemCount;

    private int firstVisiblePosition;

    private int currentPage;

    private LinearLayoutManager layoutManager;

    public CartMoreOnScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void resetPreviousTotal() {
        previousTotal = 0;
    }

    // false lets the next scroll near the bottom trigger onLoadMore
    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // If the constructor was given null, the layout manager is taken from the RecyclerView on
        // the first scroll. It must then be a LinearLayoutManager or the cast fails.
        if (layoutManager == null) {
            layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        }

        lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = layoutManager.getItemCount();
        firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

        if (canLoadMore) {
            if (totalItemCount > previousTotal) {
                previousTotal = totalItemCount;
            }
        }
        if (!canLoadMore) {
            //distance to bottom <= 4 , load more
            if ((totalItemCount - lastVisiblePosition) <= 4) {
                // currentPage starts at 0 and is pre-incremented. With 20 items and row 16 last
                // visible (20 - 16 = 4), the first call is onLoadMore(1).
                onLoadMore(++currentPage);
                canLoadMore = true;
            }
        }
    }

    public abstract void onLoadMore(int pageIndex);
}
