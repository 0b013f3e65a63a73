package com.jalnelix.live.pull.activity;

import android.view.View;

/**
 * The toolbar's back arrow leaves the screen.
 */
final class ForecastNavClickListener implements View.OnClickListener {
    private final LiveForecastActivity activity;

    ForecastNavClickListener(LiveForecastActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
