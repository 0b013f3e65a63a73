package com.fenvolin.qualator.buyer.view.feed;

import android.view.View;

import com.fenvolin.qualator.buyer.model.feed.DiscountAndUpdateFeedFlowBeanVap;
import com.fenvolin.qualator.buyer.view.UpdateDiscountItem;
import com.jalnelix.android.wdb.follow.model.FollowCommodityBean;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.HashMap;
import java.util.Map;

/**
 * A goods picture of a shop's new and discounted goods in the feed detail: opens that goods'
 * detail page and reports the click; the folded "+N" picture opens the shop's new and discounted
 * goods.
 */
class UpdateItemClickListener implements UpdateDiscountItem.ItemClickListener {

    private final ShopUpdateAndSaleFeedDetailHeader header;

    UpdateItemClickListener(ShopUpdateAndSaleFeedDetailHeader header) {
        this.header = header;
    }

    @Override
    public void onClick(int index, View v, boolean hasMore) {
        DiscountAndUpdateFeedFlowBeanVap vap = header.getVap();
        if (vap == null || vap.feed == null || vap.feed.items == null || index >= vap.feed.items.size()) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        if (hasMore) {
            params.put("shop_id", vap.authorInfo.shopId);
            WDBRoute.feedDisDetail(v.getContext(), params);
            return;
        }
        FollowCommodityBean item = vap.feed.items.get(index);
        header.trackProductUpdate(item.itemId, String.valueOf(index));
        params.put("product_id", item.itemId);
        WDBRoute.goodsDetail(v.getContext(), params);
    }
}
