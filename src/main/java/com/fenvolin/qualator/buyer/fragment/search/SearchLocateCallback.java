package com.fenvolin.qualator.buyer.fragment.search;

import com.fenvolin.qualator.buyer.model.search.ReqItemSearchParam;
import com.fenvolin.qualator.buyer.util.LocationHelper;

/**
 * A panel search that waited for a fix: it goes out with the coordinates found, or without any when
 * locating ends without a fix.
 */
class SearchLocateCallback implements LocationHelper.LocationCallback {
    private final SearchFilterCategoryFragmentNew fragment;
    private final ReqItemSearchParam param;
    private boolean sent;

    SearchLocateCallback(SearchFilterCategoryFragmentNew fragment, ReqItemSearchParam param) {
        this.fragment = fragment;
        this.param = param;
    }

    @Override
    public void onLocationRetrieve(LocationHelper helper) {
        param.setLat(helper.lat);
        param.setLng(helper.lng);
        send();
    }

    @Override
    public void locationFinished() {
        send();
    }

    private void send() {
        if (!sent && fragment.isAdded()) {
            sent = true;
            fragment.requestSearch(param);
        }
    }
}
