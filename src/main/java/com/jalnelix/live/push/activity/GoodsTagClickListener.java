package com.jalnelix.live.push.activity;

import android.view.View;

/**
 * The goods button shows the bottom panel with the live's goods; back hides it first.
 */
final class GoodsTagClickListener implements View.OnClickListener {
    private final PushStreamActivity activity;

    GoodsTagClickListener(PushStreamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.bottomLayout.setVisibility(View.VISIBLE);
        activity.goodsLayout.setVisibility(View.VISIBLE);
        activity.hideBottomOnBack = true;
    }
}
