package com.jalnelix.live.pull.activity;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * Pulling the forecast list down loads its first page again.
 */
final class PtrRefreshListener extends PtrDefaultHandler {
    private final LiveForecastActivity activity;

    PtrRefreshListener(LiveForecastActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        activity.loadFirstPage();
    }
}
