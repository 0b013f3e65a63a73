package com.jalnelix.live.pull.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Once the goods panel has slid down, it hides.
 */
final class PanelAnimListener extends AnimatorListenerAdapter {
    private final PlayVideoActivity activity;

    PanelAnimListener(PlayVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!activity.panelShown) {
            activity.goodsLayout.setVisibility(View.GONE);
        }
    }
}
