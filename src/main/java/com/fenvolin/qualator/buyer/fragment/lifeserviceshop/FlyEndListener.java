package com.fenvolin.qualator.buyer.fragment.lifeserviceshop;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * The dot that flies from an added row to the cart shows for the flight only; the row's add button
 * takes taps again once it lands.
 */
final class FlyEndListener extends AnimatorListenerAdapter {
    private final LifeServiceBaseTemplate template;
    private final View moveTarget;

    FlyEndListener(LifeServiceBaseTemplate template, View moveTarget) {
        this.template = template;
        this.moveTarget = moveTarget;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        template.flyTarget.setVisibility(View.VISIBLE);
        moveTarget.setEnabled(false);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        template.flyTarget.setVisibility(View.GONE);
        moveTarget.setEnabled(true);
    }
}
