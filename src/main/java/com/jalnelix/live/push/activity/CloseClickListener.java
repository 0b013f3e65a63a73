package com.jalnelix.live.push.activity;

import android.view.View;

/**
 * The close button asks whether to end the live, as back does once the bottom panel is hidden.
 */
final class CloseClickListener implements View.OnClickListener {
    private final PushStreamActivity activity;

    CloseClickListener(PushStreamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hideBottomOnBack = false;
        activity.onBackPressed();
    }
}
