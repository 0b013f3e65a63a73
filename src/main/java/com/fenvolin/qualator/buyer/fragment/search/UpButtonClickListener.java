package com.fenvolin.qualator.buyer.fragment.search;

import android.view.View;

import com.jalnelix.android.lib.ut.WDUT;

/**
 * The back-to-top button of {@link SearchShopResultFragment}.
 */
final class UpButtonClickListener implements View.OnClickListener {
    private final SearchShopResultFragment fragment;

    UpButtonClickListener(SearchShopResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        WDUT.commitClickEvent("SS_results_backtop");
        if (fragment.listView != null) {
            fragment.listView.getRefreshableView().smoothScrollToPosition(0);
        }
    }
}
