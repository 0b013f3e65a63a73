package com.jalnelix.live.push.activity;

import android.view.View;

/**
 * Touching the cover picks another, as the add-cover word does.
 */
final class CoverImageClickListener implements View.OnClickListener {
    private final CreateLiveActivity activity;

    CoverImageClickListener(CreateLiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        new AddCoverClickListener(activity).onClick(v);
    }
}
