package com.fenvolin.qualator.buyer.activity;

import com.fenvolin.qualator.buyer.util.LocationHelper;

/**
 * Once locating for the manicure list has finished, with or without a fix, loads its filter tabs
 * and first page.
 */
class LocationCallback implements LocationHelper.LocationCallback {

    private final ManicureActivity page;

    LocationCallback(ManicureActivity page) {
        this.page = page;
    }

    @Override
    public void locationFinished() {
        if (!page.isFinishing()) {
            page.requestFilterTabs();
            page.onLoadMore(null);
        }
    }
}
