package com.fenvolin.qualator.buyer.activity.search;

import android.animation.ValueAnimator;

import com.fenvolin.qualator.buyer.R;

/**
 * Each step of hiding the shop results' title bar: the list moves up with it.
 */
final class TitleHideUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final SearchShopResultActivity page;

    TitleHideUpdateListener(SearchShopResultActivity page) {
        this.page = page;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        page.searchResultView.setTranslationY((Float) animation.getAnimatedValue() - page.getResources().getDimensionPixelOffset(R.dimen.wdb_titlebar_height));
    }
}
