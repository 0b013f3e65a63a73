package com.fenvolin.qualator.buyer.fragment.search;

import android.view.View;

import com.fenvolin.qualator.buyer.activity.search.SearchProductResultActivity;

/**
 * The panel's confirm button: the host takes the edited filter and closes the panel; when the
 * filter was changed, the host's results are searched again with it.
 */
class ConfirmClickListener implements View.OnClickListener {
    private final SearchFilterCategoryFragmentNew fragment;

    ConfirmClickListener(SearchFilterCategoryFragmentNew fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.callback != null) {
            fragment.callback.onFilterReset(fragment.filterInfo);
        }
        if (fragment.pendingLoad && fragment.getActivity() instanceof SearchProductResultActivity) {
            fragment.pendingLoad = false;
            ((SearchProductResultActivity) fragment.getActivity()).loadData(0, fragment.filterInfo);
        }
    }
}
