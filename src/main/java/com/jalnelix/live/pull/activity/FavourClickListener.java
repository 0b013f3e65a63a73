package com.jalnelix.live.pull.activity;

import android.view.View;

/**
 * The like button floats a heart and tells the room.
 */
final class FavourClickListener implements View.OnClickListener {
    private final PullStreamActivity activity;

    FavourClickListener(PullStreamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.favourTip.show();
        activity.sendFavourMessage();
    }
}
