package com.fenvolin.qualator.buyer.activity.search;

import android.animation.ValueAnimator;

import com.fenvolin.qualator.buyer.R;

/**
 * Each step of showing the shop results' title bar again: the list moves down with it.
 */
final class TitleShowUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final SearchShopResultActivity page;

    TitleShowUpdateListener(SearchShopResultActivity page) {
        this.page = page;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        page.searchResultView.setTranslationY((Float) animation.getAnimatedValue() - page.getResources().getDimensionPixelOffset(R.dimen.wdb_titlebar_height));
    }
}
