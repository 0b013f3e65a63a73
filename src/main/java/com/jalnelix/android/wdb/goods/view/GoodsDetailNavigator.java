package com.jalnelix.android.wdb.goods.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Tab bar of the goods detail page (goods, shop, comments, details, recommendations): the
 * navigator of the goods detail views, which shows its empty state by hiding the recommendation
 * tab when there is nothing to recommend.
 */
public class GoodsDetailNavigator extends com.fenvolin.qualator.buyer.goodsdetail.view.GoodsDetailNavigator {
    public GoodsDetailNavigator(Context context) {
        super(context);
    }

    public GoodsDetailNavigator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoodsDetailNavigator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** No recommendations: the recommendation tab goes away. */
    public void showEmpty() {
        hideRecommendBtn();
    }
}
