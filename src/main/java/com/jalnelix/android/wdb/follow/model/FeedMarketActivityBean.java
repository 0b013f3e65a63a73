package com.jalnelix.android.wdb.follow.model;

import java.util.List;

/**
 * A market activity card (type 103): a shop's promotion and some of its items.
 */
public class FeedMarketActivityBean extends BaseFollowCardFeedBean<FeedMarketActivityBean.FeedMarketActivityFeed> {

    public static class FeedMarketActivityFeed extends BaseFeedContent {
        public FeedMarketPromotionInfo activityInfo;
        public List<FollowCommodityBean> items;

        public FeedMarketPromotionInfo getActivityInfo() {
            return activityInfo;
        }
    }
}
