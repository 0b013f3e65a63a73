package com.fenvolin.qualator.buyer.activity;

import com.fenvolin.qualator.buyer.util.LocationHelper;

/**
 * Loads the housework services once locating has finished, with or without a fix.
 */
final class HouseworkLocationCallback implements LocationHelper.LocationCallback {
    private final HouseWorkListActivity page;

    HouseworkLocationCallback(HouseWorkListActivity page) {
        this.page = page;
    }

    @Override
    public void locationFinished() {
        if (!page.isFinishing()) {
            page.loadHouseworks();
        }
    }
}
