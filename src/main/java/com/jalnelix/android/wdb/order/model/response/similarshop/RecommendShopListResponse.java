package com.jalnelix.android.wdb.order.model.response.similarshop;

import com.jalnelix.android.wdb.order.model.response.OrderRecommendItemModel;
import com.jalnelix.android.wdb.order.model.response.RecommendGuideInfo;

import java.io.Serializable;
import java.util.List;

/**
 * The recommend card at the top of the order lists: goods (dataType 0) or shops (dataType 1).
 */
public class RecommendShopListResponse implements Serializable {
    public int dataType;
    public Data data;

    public static class Data implements Serializable {
        public List<OrderRecommendItemModel> items;
        public RecommendGuideInfo guideInfo;
        public List<ShopInfo> shopList;
    }

    public static class ShopInfo implements Serializable {
        public String shopId;
        public String shopName;
        public String shopLogo;
        public String title;
        public String redirectUrl;
        /**
         * 1 shows the buyer's badge progress, others the tag.
         */
        public int viewType;
        public int badgeCount;
        public int myBadgeCount;
        public String lastBadgeImg;
        public Tag tag;
    }

    public static class Tag implements Serializable {
        public String name;

        @Override
        public String toString() {
            return name;
        }
    }
}
