package com.fenvolin.qualator.buyer.fragment.lifeserviceshop;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * The cart list, once it has slid away, is taken off the page with its mask.
 */
final class AnimationEndListener extends AnimatorListenerAdapter {
    private final LifeServiceBaseTemplate template;

    AnimationEndListener(LifeServiceBaseTemplate template) {
        this.template = template;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        template.cartListView.setVisibility(View.GONE);
        template.maskView.setVisibility(View.GONE);
    }
}
