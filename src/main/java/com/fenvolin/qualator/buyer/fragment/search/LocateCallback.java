package com.fenvolin.qualator.buyer.fragment.search;

import com.fenvolin.qualator.buyer.util.LocationHelper;

/**
 * The panel's locating: the city found fills the region row; locating that ends without a fix
 * shows the row's network message.
 */
class LocateCallback implements LocationHelper.LocationCallback {
    private final SearchFilterCategoryFragmentNew fragment;
    private boolean located;

    LocateCallback(SearchFilterCategoryFragmentNew fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLocationRetrieve(LocationHelper helper) {
        located = true;
        if (fragment.isAdded()) {
            LocationHelper.Location place = LocationHelper.getLastLocation();
            fragment.updateLocation(place != null ? place.city : null);
        }
    }

    @Override
    public void locationFinished() {
        if (!located && fragment.isAdded()) {
            fragment.updateLocation(null);
        }
    }
}
