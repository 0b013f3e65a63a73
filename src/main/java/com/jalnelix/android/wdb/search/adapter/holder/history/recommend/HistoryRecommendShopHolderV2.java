package com.jalnelix.android.wdb.search.adapter.holder.history.recommend;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.jalnelix.android.wdb.search.model.response.process.TopicListModel;

/**
 * A recommended shop in the two-column shop grid of the history page (the tabbed version); the
 * index only orders the grid.
 */
public class HistoryRecommendShopHolderV2 extends HistoryRecommendShopHolder {

    public HistoryRecommendShopHolderV2(ViewGroup parent, LayoutInflater inflater) {
        super(parent, inflater);
    }

    public void bindShop(TopicListModel.ShopListBean shop, int index) {
        bindShop(shop);
    }
}
