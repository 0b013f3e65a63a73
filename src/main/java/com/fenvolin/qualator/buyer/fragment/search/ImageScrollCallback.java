package com.fenvolin.qualator.buyer.fragment.search;

import android.view.View;
import android.widget.AbsListView;

import com.fenvolin.qualator.buyer.scroll.ListScrollHelper;

/**
 * Scrolling of the rows of {@link SearchShopResultFragment}: the back-to-top button shows once the
 * first row is out of sight.
 */
final class ImageScrollCallback implements ListScrollHelper.ScrollCallback {
    private final SearchShopResultFragment fragment;

    ImageScrollCallback(SearchShopResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onVisibleRange(int first, int count, int total) {
        if (fragment.upButton != null) {
            fragment.upButton.setVisibility(first > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
