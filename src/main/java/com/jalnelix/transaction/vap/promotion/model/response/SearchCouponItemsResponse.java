package com.jalnelix.transaction.vap.promotion.model.response;

import java.io.Serializable;
import java.util.List;

/**
 * Items a coupon applies to, with the filters to offer.
 */
public class SearchCouponItemsResponse implements Serializable {
    public List<ItemBaseVO> filledUpItemList;
    public List<PriceRange> priceRangeList;
    public List<ItemCategory> categoryList;
    public ShopCouponBriefInfo shopCoupon;
    public static class ShopCouponBriefInfo implements Serializable {
        public String desc;
    }
    public static class PriceRange implements Serializable {
        public String desc;
        public String minPrice;
        public String maxPrice;
    }
    public static class ItemCategory implements Serializable {
        public long cateId;
        public String cateName;
    }
    public static class ItemBaseVO implements Serializable {
        public String itemId;
        public String shopId;
        public String itemName;
        public String imgHead;
        public String priceStr;
        public String promotionPriceStr;
        public long sold;
        public boolean hasSku;
        /** Set on the device once the item was added to the cart. */
        public boolean inCart;
    }
}
