package com.jalnelix.live.pull.activity;

import android.view.View;

/**
 * The goods panel's close button slides it down, as back does.
 */
final class GoodsCloseClickListener2 implements View.OnClickListener {
    private final PlayVideoActivity activity;

    GoodsCloseClickListener2(PlayVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.panelShown) {
            activity.onBackPressed();
        }
    }
}
