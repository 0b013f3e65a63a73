package com.jalnelix.live.pull.activity;

import android.view.View;

/**
 * The toolbar's back arrow leaves the screen.
 */
final class NavigationClickListener implements View.OnClickListener {
    private final WDLiveMainActivity activity;

    NavigationClickListener(WDLiveMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
