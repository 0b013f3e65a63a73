package com.fenvolin.qualator.buyer.activity.feed;

/**
 * Ends a nearby list refresh that could not be sent (no network), after the refresh callback has
 * returned; the rows already listed stay.
 */
class NearbyRefreshRunnable implements Runnable {

    private final NearbyFeedListActivity activity;

    NearbyRefreshRunnable(NearbyFeedListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.listView.completeLoading();
    }
}
