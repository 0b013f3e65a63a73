package com.fenvolin.qualator.buyer.activity;

import com.fenvolin.qualator.buyer.util.LocationHelper;

/**
 * Tells a service shop list when locating has ended, and whether a location is known.
 */
final class LocationResultListener implements LocationHelper.LocationCallback {
    private final BaseServiceShopListActivity activity;

    LocationResultListener(BaseServiceShopListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void locationFinished() {
        if (!activity.isFinishing()) {
            activity.onLocationResult(LocationHelper.getLastLocation() != null);
        }
    }
}
