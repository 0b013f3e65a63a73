package com.jalnelix.android.wdb.follow.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * A guess-you-like card of the follow feed (type 84 in the followed list, 80 in the new list):
 * items the user may like and the page that shows more of them.
 */
public class FollowGuessLikeBean extends BaseFollowCardFeedBean<FollowGuessLikeBean.FollowGuessLikeFeed> {

    /**
     * True on the list of the shops the user follows, where the card's items come from those
     * shops.
     */
    public boolean isUserFeed(FeedPageType pageType) {
        return pageType == FeedPageType.ATTENTION;
    }

    public static class FollowGuessLikeFeed extends BaseFeedContent {
        public String recommendReason;
        public List<FollowBuyerTipCommodityBean> topItems;
        /**
         * The page with more items; the items shown go along in its query.
         */
        public String targetUrl;
        public String source;

        public boolean isEmpty() {
            return topItems == null || topItems.isEmpty();
        }

        /**
         * The items shown, for the more page's query: each item's id, adsk and spoor joined by
         * "_", the items joined by ",". Empty when there are no items.
         */
        public String generateCPCQueryValue() {
            if (isEmpty()) {
                return "";
            }
            StringBuilder value = new StringBuilder();
            for (FollowBuyerTipCommodityBean item : topItems) {
                if (item == null || TextUtils.isEmpty(item.itemId)) {
                    continue;
                }
                if (value.length() > 0) {
                    value.append(',');
                }
                value.append(item.itemId).append('_')
                        .append(item.adsk == null ? "" : item.adsk).append('_')
                        .append(item.spoor == null ? "" : item.spoor);
            }
            return value.toString();
        }
    }
}
