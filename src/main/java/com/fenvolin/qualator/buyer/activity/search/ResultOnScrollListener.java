package com.fenvolin.qualator.buyer.activity.search;

import android.view.View;
import android.widget.AbsListView;

import com.fenvolin.qualator.buyer.scroll.ListScrollHelper;

/**
 * Scrolling of the shop results: scrolling down hides the title bar, scrolling up shows it again; the
 * back-to-top button shows once the first rows are out of sight.
 */
final class ResultOnScrollListener implements ListScrollHelper.ScrollCallback {
    private final SearchShopResultActivity page;
    private int lastFirst;

    ResultOnScrollListener(SearchShopResultActivity page) {
        this.page = page;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            page.autoScroll = true;
        }
    }

    @Override
    public void onVisibleRange(int first, int count, int total) {
        if (page.autoScroll) {
            if (first > lastFirst) {
                page.copySpmToIntent();
            } else if (first < lastFirst) {
                page.isNormalActivityFinish();
            }
        }
        lastFirst = first;
        page.upButton.setVisibility(first > 0 ? View.VISIBLE : View.GONE);
    }
}
