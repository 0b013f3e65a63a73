package com.fenvolin.qualator.buyer.fragment.search;

import com.fenvolin.qualator.buyer.listener.ScrollTracker;

/**
 * Once {@link SearchProductResultFragment}'s list stops, the goods on screen are reported as seen
 * (the item exposure event 2201 of the search in a shop).
 */
final class ResultIdleCallback implements ScrollTracker.IdleCallback {
    static final int EXPOSURE_EVENT_ID = 2201;

    private final SearchProductResultFragment fragment;

    ResultIdleCallback(SearchProductResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onIdle(int firstVisibleItem, int visibleItemCount) {
        if (fragment.adapter != null && fragment.isAdded()) {
            fragment.trackExposure(EXPOSURE_EVENT_ID, firstVisibleItem, visibleItemCount);
        }
    }
}
