package com.jalnelix.live.pull.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Once the goods panel has slid down, it hides.
 */
final class PanelCollapseListener extends AnimatorListenerAdapter {
    private final PullStreamActivity activity;

    PanelCollapseListener(PullStreamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!activity.panelExpanded) {
            activity.goodsLayout.setVisibility(View.GONE);
        }
    }
}
