package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class MarketDiscountModel extends HomeBaseFeedBean implements Serializable {
    public FeedBean feed;

    public static class FeedBean implements Serializable {
        public MarketDiscountBean data;
    }

    public static class MarketDiscountBean implements Serializable {
        public String imgUrl;
        public String itemSoldoutHidden;
        public int itemSoldout;
        public List<GuessYouLikeItemNew.CommonTagInfo> commonTagList;
        public String itemName;
        public String formatPrice;
        public List<GuessYouLikeItemNew.ItemTagInfo> tagList;
        public String shopId;
        public String itemId;
        public String spoor;
        public String adsk;
        public int itemOriginPrice;
        public int itemPrice;
        public String formatOriginPrice;
        public int disCount;

        public String getFormatPrice() {
            return formatPrice;
        }

        public String getFormatOriginPrice() {
            return formatOriginPrice;
        }
    }
}
