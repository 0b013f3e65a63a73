package com.fenvolin.qualator.buyer.fragment.search;

import android.widget.ListView;

/**
 * Runs once {@link SearchProductResultFragment}'s list is set up: the goods of the first screen are
 * reported as seen, as a stop of scrolling reports them.
 */
final class ResultPostLayoutRunnable implements Runnable {
    private final SearchProductResultFragment fragment;

    ResultPostLayoutRunnable(SearchProductResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!fragment.isAdded() || fragment.listView == null || fragment.adapter == null) {
            return;
        }
        ListView list = fragment.listView.getRefreshableView();
        new ResultIdleCallback(fragment).onIdle(list.getFirstVisiblePosition(), list.getChildCount());
    }
}
