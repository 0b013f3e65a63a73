package com.fenvolin.qualator.buyer.activity.search;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.lib.pulltorefresh.recyclerview.listener.OnItemExposureListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.scroll.RecyclerScrollListener;

/**
 * Scrolling of an SPU's shops: the back-to-top button shows once the list is a screen down (unless
 * the page is jumping to the top), and the shops in sight are reported when scrolling stops.
 */
final class SubPageScrollListener extends RecyclerScrollListener {
    private final SearchProductResultSPUSubPageActivity page;

    SubPageScrollListener(SearchProductResultSPUSubPageActivity page) {
        this.page = page;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (!page.isScrollEnabled) {
            return;
        }
        int offset = page.computeScrollOffset(recyclerView, Math.max(firstVisible(), 0));
        page.upButton.setVisibility(offset > recyclerView.getHeight() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        onScrollStateChanged(newState);
    }

    @Override
    public void onScrollStateChanged(int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE && page.isScrollEnabled) {
            page.reportShopExposure(OnItemExposureListener.TYPE_SCROLL, firstVisible(), lastVisible() + 1);
        }
    }

    private int firstVisible() {
        return page.recyclerView.getFirstVisiblePosition();
    }

    private int lastVisible() {
        return page.recyclerView.getLastVisiblePosition();
    }
}
