package com.jalnelix.android.wdb.follow.model;

import java.io.Serializable;
import java.util.List;

/**
 * The content of a shop's auto-recommend card: items with what a buyer or the seller wrote about
 * each.
 */
public class FeedAutoRecShopContent extends BaseFeedContent {
    public List<FollowAutoRecItemBean> feedAutoItemInfoList;

    public List<FollowAutoRecItemBean> getFeedAutoItemInfoList() {
        return feedAutoItemInfoList;
    }

    /**
     * One recommended item: the item, the note's id and text, its writer, and whether the note is
     * a buyer's tip.
     */
    public static class FollowAutoRecItemBean implements Serializable {
        public FollowCommodityBean baseItem;
        public long contentId;
        public String content;
        public Creator creator;
        public boolean buyerTip;

        public FollowCommodityBean getBaseItem() {
            return baseItem;
        }

        public long getContentId() {
            return contentId;
        }

        public String getContent() {
            return content;
        }

        public Creator getCreator() {
            return creator;
        }

        public boolean isBuyerTip() {
            return buyerTip;
        }
    }

    public static class Creator implements Serializable {
        public String userId;
        public String userNickName;
        public String userHeadUrl;

        public String getUserNickName() {
            return userNickName;
        }

        public String getUserHeadUrl() {
            return userHeadUrl;
        }
    }
}
