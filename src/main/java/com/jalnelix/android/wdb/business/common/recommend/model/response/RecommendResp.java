package com.jalnelix.android.wdb.business.common.recommend.model.response;

import java.io.Serializable;
import java.util.List;

/** A page of recommended goods ("guess you like"), with the style of the list's title card. */
public class RecommendResp implements Serializable {
    public List<RecommendItemModel> items;
    public boolean lastPage;
    public StyleInfo styleInfo;
    /** Milliseconds after a goods card is opened from which coming back offers similar goods. */
    public long showSimilarItemsTime;
    /** Milliseconds after which coming back no longer offers them. */
    public long showSimilarMaxTime;
    /** The coupon card that a feedback request hands back, if any. */
    public ItemCouponCard itemCouponCard;

    public List<RecommendItemModel> getItemRecommendList() {
        return items;
    }

    public static class StyleInfo implements Serializable {
        public String titleBackground;
    }

    /** A goods card that carries a shop coupon to take. */
    public static class ItemCouponCard implements Serializable {
        public String itemId;
        public String sellerId;
        public String itemName;
        public String itemMainPic;
        /** In cents. */
        public Long itemPrice;
        public String spoor;
        public String adsk;
        public CouponInfo couponInfo;
    }

    public static class CouponInfo implements Serializable {
        public String couponId;
        public String shopId;
        public int bizType;
        /** Spend threshold in cents, null for no threshold. */
        public Long full;
        /** Discount in cents. */
        public Long reduce;
        public boolean received;
    }
}
