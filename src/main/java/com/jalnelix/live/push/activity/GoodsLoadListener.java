package com.jalnelix.live.push.activity;

import com.jalnelix.live.base.tools.LiveLoadingLayout;

/**
 * The goods' loading page (at start and on retry) loads the first page.
 */
final class GoodsLoadListener implements LiveLoadingLayout.OnRetryListener {
    private final ChooseGoodsActivity activity;

    GoodsLoadListener(ChooseGoodsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRetry() {
        activity.loadGoods();
    }
}
