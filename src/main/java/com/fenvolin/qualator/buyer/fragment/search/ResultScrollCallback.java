package com.fenvolin.qualator.buyer.fragment.search;

import android.view.View;
import android.widget.AbsListView;

import com.fenvolin.qualator.buyer.scroll.ListScrollHelper;
import com.fenvolin.qualator.buyer.util.AppUtil;

/**
 * Scrolling of {@link SearchProductResultFragment}'s list, as in the search in a shop: past the
 * header threshold the host hides its title (and shows it again above it); the back-to-top button
 * shows once the list has scrolled more than a screen.
 */
final class ResultScrollCallback implements ListScrollHelper.ScrollCallback {
    private final SearchProductResultFragment fragment;

    ResultScrollCallback(SearchProductResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view.getChildCount() == 0) {
            return;
        }
        int offset = fragment.computeScrollOffset(view);
        if (fragment.listener != null) {
            if (offset > fragment.headerThreshold) {
                fragment.listener.hideTitle(fragment.suggestText);
            } else {
                fragment.listener.showTitle(fragment.suggestText);
            }
        }
        if (fragment.upButton != null) {
            boolean far = offset > AppUtil.getScreenHeight(fragment.getActivity());
            fragment.upButton.setVisibility(far ? View.VISIBLE : View.GONE);
        }
    }
}
