package com.jalnelix.live.pull.activity;

import com.jalnelix.live.base.tools.LiveLoadingLayout;

/**
 * The forecast list's loading page (at start and on retry) loads the first page.
 */
final class ForecastRetryListener implements LiveLoadingLayout.OnRetryListener {
    private final LiveForecastActivity activity;

    ForecastRetryListener(LiveForecastActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRetry() {
        activity.loadFirstPage();
    }
}
