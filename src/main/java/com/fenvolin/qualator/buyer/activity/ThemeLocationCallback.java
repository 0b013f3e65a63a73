package com.fenvolin.qualator.buyer.activity;

import com.fenvolin.qualator.buyer.util.LocationHelper;
import com.amap.api.location.AMapLocation;

/**
 * When locating for a local theme has finished, asks for the theme's first page, saying whether a
 * place was found.
 */
public class ThemeLocationCallback implements LocationHelper.LocationCallback {

    private final LocalThemeItemsActivity page;
    private boolean located;

    public ThemeLocationCallback(LocalThemeItemsActivity page) {
        this.page = page;
    }

    @Override
    public void locationSuccess(AMapLocation location) {
        located = true;
    }

    @Override
    public void locationFinished() {
        page.requestData(located, 1);
        located = false;
    }
}
