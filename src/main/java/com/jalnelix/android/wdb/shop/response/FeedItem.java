package com.jalnelix.android.wdb.shop.response;

import java.io.Serializable;
import java.util.List;

/**
 * One activity feed of a shop (coupons, discounts, full-reduce, member system...): its activities,
 * how many show before "show all", and the feeds grouped under it.
 */
public class FeedItem implements Serializable {
    public int type;
    public String feedType;
    public String bizId;
    public boolean showAll;
    public boolean exposed;
    public int defaultShowCount;
    public List<BaseItemInfo> feedDOList;
    public List<FeedItem> subFeedItem;

    /** One activity: its time window, page, coupon state, items and extra figures. */
    public static class BaseItemInfo implements Serializable {
        public String bizId;
        public int feedType;
        public long activityStartTime;
        public long activityEndTime;
        public String feedDetailUrl;
        public String activityPic;
        public String activityTitle;
        public boolean exposed;
        public int couponStatus;
        public List<ActivityItem> activityItemList;
        public ExtendInfoMap extendInfoMap;
    }

    /** One item taking part in an activity. */
    public static class ActivityItem implements Serializable {
        public String bizId;
        public String itemId;
        public String itemPic;
        public String itemTitle;
        public long price;
        public long promotionPrice;
        public String disRate;
        public boolean exposed;
    }

    /** The figures of an activity, as the server spells them. */
    public static class ExtendInfoMap implements Serializable {
        public int already;
        public long balance;
        public Integer coinCount;
        public long discountFee;
        public long full;
        public int itemCount;
        public int level;
        public String levelName;
        public int limit;
        public int maxJoin;
        public String minRate;
        public String mjLabel;
        public String mjType;
        public long originPrice;
        public long reduce;
        public int type;
        public String upgradeText;
        public List<MjPresent> mjPresentList;
    }

    /** A gift of a full-reduce activity. */
    public static class MjPresent implements Serializable {
        public String itemId;
        public String itemPic;
        public String itemTitle;
    }
}
