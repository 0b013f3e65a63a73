package com.jalnelix.live.pull.activity;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * The goods button slides the goods panel up (onBackPressed slides it down again).
 */
final class GoodsClickListener2 implements View.OnClickListener {
    private final PlayVideoActivity activity;

    GoodsClickListener2(PlayVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.panelShown) {
            return;
        }
        activity.panelShown = true;
        activity.goodsLayout.setVisibility(View.VISIBLE);
        activity.bottomLayout.animate()
                .translationY(0)
                .setDuration(400)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(null)
                .start();
    }
}
