package com.fenvolin.qualator.buyer.fragment.search;

import android.view.View;
import android.widget.ListView;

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
            ((ListView) fragment.listView.m()).smoothScrollToPosition(0);
        }
    }
}
