package com.fenvolin.qualator.buyer.fragment.search;

import android.view.View;

/**
 * The back-to-top button of {@link SearchProductResultFragment}.
 */
final class BackToTopClickListener implements View.OnClickListener {
    private final SearchProductResultFragment fragment;

    BackToTopClickListener(SearchProductResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.listView != null) {
            fragment.listView.getRefreshableView().smoothScrollToPosition(0);
        }
    }
}
