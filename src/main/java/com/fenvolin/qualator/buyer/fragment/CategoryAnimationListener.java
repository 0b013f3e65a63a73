package com.fenvolin.qualator.buyer.fragment;

import android.view.View;
import android.view.animation.Animation;

/**
 * The collected goods' count header sliding in or out: shown as it starts to come in, gone once it
 * has left (its tag holds whether it is to be shown).
 */
final class CategoryAnimationListener implements Animation.AnimationListener {
    private final ProductCollectFragment fragment;

    CategoryAnimationListener(ProductCollectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (Boolean.TRUE.equals(fragment.categoryLayout.getTag())) {
            fragment.categoryLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (Boolean.FALSE.equals(fragment.categoryLayout.getTag())) {
            fragment.categoryLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
