package com.jalnelix.live.pull.fragment;

import com.jalnelix.live.base.tools.LiveLoadingLayout;

/**
 * The live home's loading page (at start and on retry) loads it.
 */
final class MainReloadListener implements LiveLoadingLayout.OnRetryListener {
    private final LiveMainFragment fragment;

    MainReloadListener(LiveMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRetry() {
        fragment.loadData();
    }
}
