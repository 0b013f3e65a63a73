package com.fenvolin.qualator.buyer.fragment.search;

import com.fenvolin.qualator.buyer.util.LocationHelper;

/**
 * Locating for the area filter's same-city group: the city found, or the network hint when
 * locating ends without a fix.
 */
class AreaLocationCallback implements LocationHelper.LocationCallback {
    private final SearchFilterAreaFragmentNew fragment;
    private boolean located;

    AreaLocationCallback(SearchFilterAreaFragmentNew fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLocationRetrieve(LocationHelper helper) {
        located = true;
        LocationHelper.Location place = LocationHelper.getLastLocation();
        fragment.showCity(place != null ? place.city : null);
    }

    @Override
    public void locationFinished() {
        if (!located) {
            fragment.showCity(null);
        }
    }
}
