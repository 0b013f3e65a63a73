package com.jalnelix.live.base.tools;

import android.view.View;

/**
 * The retry word of a LiveLoadingLayout: shows the loading page again, which calls the listener
 * given with the last showLoading, so the page loads again.
 */
final class RetryClickListener implements View.OnClickListener {

    private final LiveLoadingLayout layout;

    RetryClickListener(LiveLoadingLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        layout.showLoading(layout.loadingListener);
    }
}
