package com.jalnelix.live.push.activity;

import android.view.View;

/**
 * The toolbar's back arrow asks whether to give up, as back does.
 */
final class CreateLiveBackClickListener implements View.OnClickListener {
    private final CreateLiveActivity activity;

    CreateLiveBackClickListener(CreateLiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
