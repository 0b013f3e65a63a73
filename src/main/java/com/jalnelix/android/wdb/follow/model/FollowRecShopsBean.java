package com.jalnelix.android.wdb.follow.model;

import com.fenvolin.qualator.buyer.model.feed.*;

import java.util.List;

/**
 * 推荐商品相关的店铺卡片
 */
public class FollowRecShopsBean extends BaseFollowCardFeedBean<FollowRecShopsBean.FollowShopFeed> {
    /**
     * Built from frontType 59 in FollowFeedBeanVap.parseBaseFeedBean.
     */

    public static class FollowShopFeed extends BaseFeedContent {
        public String shopId;
        public String shopLogo;
        public String shopName;
        public String shopDesc;
        public List<FollowCommodityBean> topItems;
        public String recommendReason;
        public String shopSpecialLogo;
        public String shopLocation;

        public String getShopLocation() {
            return shopLocation;
        }
    }
}
