package com.fenvolin.qualator.buyer.activity.search;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Scrolling of a shop street: the back-to-top button shows once the list is a screen down.
 */
final class ShopStreetScrollListener extends RecyclerView.OnScrollListener {
    private final ShopStreetActivity page;

    ShopStreetScrollListener(ShopStreetActivity page) {
        this.page = page;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int first = recyclerView.getLayoutManager() instanceof LinearLayoutManager
                ? ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() : 0;
        int offset = page.getScrollOffset(recyclerView, Math.max(first, 0));
        page.upButton.setVisibility(offset > recyclerView.getHeight() ? View.VISIBLE : View.GONE);
    }
}
