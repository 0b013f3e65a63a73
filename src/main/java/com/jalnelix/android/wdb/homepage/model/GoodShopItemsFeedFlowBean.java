package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class GoodShopItemsFeedFlowBean extends HomeBaseFeedBean implements Serializable {
    public FeedBean feed;
    public String dataTypeTitle;
    public CurrentUserInfoBean currentUserInfo;

    public static class CurrentUserInfoBean implements Serializable {
        public boolean isCollectShop;

        public boolean getIsCollectShop() {
            return isCollectShop;
        }
    }

    public static class FeedBean implements Serializable {
        public String shopId;
        public String shopName;
        public List<SellerTagInfo> recommendTags;
        public String itemTypeStr;
        public List<GuessYouLikeItemNew> topItems;
        public int cityWide;
        public String targetUrl;
        public PraiseDOBean praiseDO;
        public String videoId;
        public String shopLogo;
        public int sayingNum;
        public String saying;
        public List<Object> sayingAuthors;
        public String sk;
        public String shopNoteSpoor;
        public int payedTotal;
        public String repurRatePercent;
        public List<String> shopLabelsForList;
        public String recommendReason;
        public String shopCity;
        public String shopSpecialLogo;
        public CouponInfoBean couponInfo;

        public String getVideoId() {
            return videoId;
        }

        public static class CouponInfoBean implements Serializable {
            public String couponId;
        }

        public static class PraiseDOBean implements Serializable {
            public String praiseType;
            public String praiseId;
        }
    }
}
