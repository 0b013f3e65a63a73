package com.fenvolin.qualator.buyer.fragment.lifeserviceshop;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Opens the cart list once it is laid out: it rises from below the screen to sit on the bottom bar
 * while the mask fades in, in 400 ms.
 */
final class ListPostRunnable implements Runnable {
    private final LifeServiceBaseTemplate template;

    ListPostRunnable(LifeServiceBaseTemplate template) {
        this.template = template;
    }

    @Override
    public void run() {
        float endHeight = template.listHeight - (template.footerView.getHeight() + template.cartListView.getHeight());
        template.maskView.setVisibility(View.VISIBLE);
        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(template.cartListView, "y", template.screenHeight * 2, endHeight);
        yAnimator.setDuration(400L);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(template.maskView, "alpha", 0, 1);
        alphaAnimator.setDuration(400L);
        template.listAnimator.playTogether(yAnimator, alphaAnimator);
        template.listAnimator.start();
    }
}
