package com.fenvolin.qualator.buyer.fragment.search;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Layout of the suggest text of {@link SearchProductResultFragment}, which lies over the top of the
 * list: the list's first row starts below it while it shows.
 */
final class SuggestTextLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final SearchProductResultFragment fragment;

    SuggestTextLayoutListener(SearchProductResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        if (fragment.suggestText == null || fragment.listView == null) {
            return;
        }
        int top = fragment.suggestText.getVisibility() == View.VISIBLE ? fragment.suggestText.getBottom() : 0;
        if (top != fragment.listPaddingTop) {
            fragment.listPaddingTop = top;
            fragment.listView.getRefreshableView().setPadding(0, top, 0, 0);
        }
    }
}
