package com.jalnelix.live.pull.activity;

import android.view.View;

/**
 * The goods panel's close button collapses the panel, as back does.
 */
final class GoodsCloseClickListener implements View.OnClickListener {
    private final PullStreamActivity activity;

    GoodsCloseClickListener(PullStreamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.panelExpanded) {
            activity.onBackPressed();
        }
    }
}
