package com.fenvolin.qualator.buyer.view.feed;

import android.view.View;
import android.view.animation.Animation;

/**
 * Leaves item two of the nearby feed ticker invisible once its hide animation has run, so only
 * the item that slid in stays shown.
 */
class ItemTwoHideListener implements Animation.AnimationListener {
    private final NearbyFeedVerticalScrollView scrollView;

    ItemTwoHideListener(NearbyFeedVerticalScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        scrollView.itemTwo.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
