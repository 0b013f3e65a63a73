package com.jalnelix.live.pull.fragment;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * Pulling the live home down loads it again.
 */
final class MainRefreshHandler extends PtrDefaultHandler {
    private final LiveMainFragment fragment;

    MainRefreshHandler(LiveMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        fragment.loadData();
    }
}
