package com.fenvolin.qualator.buyer.activity.feed;

/**
 * Marks a tag's feed list's load of more feeds failed when it could not be sent (no network),
 * after the load callback has returned.
 */
class FeedReloadRunnable implements Runnable {

    private final AggregationFeedFlowActivity activity;

    FeedReloadRunnable(AggregationFeedFlowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.listView.showLoadMoreFailed();
    }
}
