package com.fenvolin.qualator.buyer.activity.feed;

/**
 * Marks a nearby list's load of more feeds failed when it could not be sent (no network), after the
 * load callback has returned.
 */
class NearbyLoadMoreRunnable implements Runnable {

    private final NearbyFeedListActivity activity;

    NearbyLoadMoreRunnable(NearbyFeedListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.listView.showLoadMoreFailed();
    }
}
