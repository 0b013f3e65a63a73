package com.jalnelix.live.push.activity;

import android.view.View;

/**
 * The goods panel's close button hides the bottom panel.
 */
final class GoodsCloseClickListener implements View.OnClickListener {
    private final PushStreamActivity activity;

    GoodsCloseClickListener(PushStreamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.bottomLayout.setVisibility(View.GONE);
        activity.hideBottomOnBack = false;
    }
}
