package com.jalnelix.live.pull.activity;

import android.view.View;

/**
 * The toolbar's back arrow leaves the screen.
 */
final class DetailNavClickListener implements View.OnClickListener {
    private final LiveForecastDetailActivity activity;

    DetailNavClickListener(LiveForecastDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
