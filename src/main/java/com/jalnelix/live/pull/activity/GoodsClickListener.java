package com.jalnelix.live.pull.activity;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * The goods button expands the goods panel: the live area shrinks upward and the bottom panel
 * slides up (onBackPressed collapses it again).
 */
final class GoodsClickListener implements View.OnClickListener {
    private final PullStreamActivity activity;

    GoodsClickListener(PullStreamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.panelExpanded) {
            return;
        }
        activity.panelExpanded = true;
        activity.goodsLayout.setVisibility(View.VISIBLE);
        activity.liveLayout.animate()
                .scaleX(0.6f).scaleY(0.6f).translationY(-0.3f * activity.bottomOffset)
                .setDuration(400).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        activity.bottomLayout.animate()
                .translationY(0)
                .setDuration(400).setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(null).start();
    }
}
