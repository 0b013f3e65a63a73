package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class MarketActivityModel extends HomeBaseFeedBean implements Serializable {
    public FeedBean feed;

    public static class ActivityItem implements Serializable {
        public String imgUrl;
        public String itemSoldoutHidden;
        public int itemSoldout;
        public List<GuessYouLikeItemNew.CommonTagInfo> commonTagList;
        public BuyerExperienceInfoBean buyerExperienceInfo;
        public String itemName;
        public String shopRealtionContent;
        public String formatShowPrice;
        public List<GuessYouLikeItemNew.ItemTagInfo> tagList;
        public String shopId;
        public String itemId;
        public String spoor;
        public String adsk;

        public String getFormatShowPrice() {
            return formatShowPrice;
        }

        public static class BuyerExperienceInfoBean implements Serializable {
            public String description;
            public GoodShopItemsBean.SayingUser creator;
            public String recommendReason;
        }
    }

    public static class FeedBean implements Serializable {
        public MarketActivityModel.ActivityItem data;
    }
}
