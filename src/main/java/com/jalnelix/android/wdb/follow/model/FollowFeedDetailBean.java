package com.jalnelix.android.wdb.follow.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * A dynamic's detail: its card (JSON, typed by frontType), more cards of the same author, and who
 * shared it with the viewer.
 */
public class FollowFeedDetailBean implements Serializable {
    public JSONObject feedCard;
    public MoreFeedLite moreFeedLite;
    public SharerInfo sharerInfo;

    public JSONObject getFeedCard() {
        return feedCard;
    }

    public MoreFeedLite getMoreFeedLite() {
        return moreFeedLite;
    }

    public SharerInfo getSharerInfo() {
        return sharerInfo;
    }

    /**
     * Reads a card by its frontType into the bean its card declare binds; null for a null card or a
     * type the detail page has no bean for.
     */
    public static BaseFollowCardFeedBean getFeedCard(JSONObject card) {
        if (card == null) {
            return null;
        }
        Class<? extends BaseFollowCardFeedBean> clazz;
        switch (card.getIntValue("frontType")) {
            case 0:
            case 12:
                clazz = ReferenceFeedFlowBeanVap.class;
                break;
            case 10:
                clazz = SellerNoteFeedFlowBeanVap.class;
                break;
            case 6:
            case 40:
            case 41:
            case 42:
                clazz = DiscountAndUpdateFeedFlowBeanVap.class;
                break;
            case 47:
            case 61:
                clazz = FeedVideoBeanVap.class;
                break;
            case 59:
                clazz = FollowRecShopsBean.class;
                break;
            case 66:
            case 101:
            case 502:
                clazz = BuyerHeartFeedFlowBean.class;
                break;
            case 68:
            case 102:
                clazz = BackUserFeedFlowBean.class;
                break;
            case 103:
                clazz = FeedMarketActivityBean.class;
                break;
            default:
                return null;
        }
        return JSON.toJavaObject(card, clazz);
    }

    public static class MoreFeedLite implements Serializable {
        public List<JSONObject> moreCard;
        /**
         * Whether the author has more cards after these.
         */
        public boolean next;
    }

    public static class SharerInfo implements Serializable {
        public String userId;
        public String userNickName;
        public String userHeadUrl;
    }
}
