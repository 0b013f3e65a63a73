package com.fenvolin.qualator.buyer.fragment.attention;

import com.fenvolin.qualator.buyer.util.LocationHelper;

/**
 * Hands each fresh location fix to the home page, whose city feed then loads for that city.
 */
class CityLocationListener implements LocationHelper.LocationCallback {
    private final HomeAttentionFragment page;

    CityLocationListener(HomeAttentionFragment page) {
        this.page = page;
    }

    @Override
    public void onLocationRetrieve(LocationHelper helper) {
        LocationHelper.LocationInfo loc = LocationHelper.getLastLocation();
        if (loc != null && page.isAdded()) {
            page.updateCity(loc.city, loc.latitude, loc.longitude);
        }
    }
}
