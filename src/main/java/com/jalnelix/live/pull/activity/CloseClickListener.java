package com.jalnelix.live.pull.activity;

import android.view.View;

/**
 * The close button leaves the live room.
 */
final class CloseClickListener implements View.OnClickListener {
    private final PullStreamActivity activity;

    CloseClickListener(PullStreamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
