package com.fenvolin.qualator.buyer.activity;

import com.fenvolin.qualator.buyer.util.LocationHelper;

/**
 * Once locating has finished, with or without a fix: the manicure list loads its filter tabs and
 * first page, a trading area's good shops their next page.
 */
class LocationCallback implements LocationHelper.LocationCallback {

    private final ManicureActivity page;
    private final ShoppingAreaMoreGoodShopActivity shopsPage;

    LocationCallback(ManicureActivity page) {
        this.page = page;
        this.shopsPage = null;
    }

    LocationCallback(ShoppingAreaMoreGoodShopActivity shopsPage) {
        this.page = null;
        this.shopsPage = shopsPage;
    }

    @Override
    public void locationFinished() {
        if (page != null && !page.isFinishing()) {
            page.requestFilterTabs();
            page.onLoadMore(null);
        } else if (shopsPage != null && !shopsPage.isFinishing()) {
            shopsPage.onRefresh();
        }
    }
}
