package com.fenvolin.qualator.buyer.activity.feed;

import com.fenvolin.qualator.buyer.util.LocationHelper;

/**
 * The nearby list's locating: a fix gives the list its place, and when locating is done (with a
 * fix or without one) the feeds near the place it has are asked for, as the list's current load.
 */
class LocationTimerCallback implements LocationHelper.LocationCallback {

    private final NearbyFeedListActivity activity;

    LocationTimerCallback(NearbyFeedListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationRetrieve(LocationHelper helper) {
        activity.lat = String.valueOf(helper.lat);
        activity.lng = String.valueOf(helper.lng);
    }

    @Override
    public void locationFinished() {
        if (!activity.isFinishing()) {
            activity.requestNearbyFeeds(activity.loadType, "", "");
        }
    }
}
