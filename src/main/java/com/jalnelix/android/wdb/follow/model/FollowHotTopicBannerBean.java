package com.jalnelix.android.wdb.follow.model;

import java.util.List;

/**
 * The hot topic banner card (type 85) of the follow feed: rotating banners, the one in view
 * reported with the card.
 */
public class FollowHotTopicBannerBean extends BaseFollowCardFeedBean<FollowHotTopicBannerBean.FollowHotTopicBannerFeed> {

    public static class FollowHotTopicBannerFeed extends BaseFeedContent {
        public List<BaseBannerBean> banners;
        /**
         * The index of the banner in view.
         */
        public int currentPosition;

        /**
         * The link of the banner in view, null when there is none.
         */
        public String getCurrentUrl() {
            if (banners == null || currentPosition < 0 || currentPosition >= banners.size()) {
                return null;
            }
            BaseBannerBean banner = banners.get(currentPosition);
            return banner == null ? null : banner.getRedirectUrl();
        }
    }
}
