package com.jalnelix.live.pull.activity;

import com.jalnelix.live.base.tools.LiveLoadingLayout;

/**
 * The forecast detail's loading page (at start and on retry) loads the live's info.
 */
final class DetailRetryListener implements LiveLoadingLayout.OnRetryListener {
    private final LiveForecastDetailActivity activity;

    DetailRetryListener(LiveForecastDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRetry() {
        activity.loadLiveInfo();
    }
}
