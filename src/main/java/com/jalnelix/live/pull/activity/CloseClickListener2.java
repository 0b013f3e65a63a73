package com.jalnelix.live.pull.activity;

import android.view.View;

/**
 * The close button leaves the playback.
 */
final class CloseClickListener2 implements View.OnClickListener {
    private final PlayVideoActivity activity;

    CloseClickListener2(PlayVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
