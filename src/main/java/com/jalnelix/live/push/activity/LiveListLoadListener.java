package com.jalnelix.live.push.activity;

import com.jalnelix.live.base.tools.LiveLoadingLayout;

/**
 * The list's loading page (at start and on retry) first checks that the user may stream.
 */
final class LiveListLoadListener implements LiveLoadingLayout.OnRetryListener {
    private final MyLiveListActivity activity;

    LiveListLoadListener(MyLiveListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRetry() {
        activity.checkPermission();
    }
}
