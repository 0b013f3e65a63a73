package com.jalnelix.android.wdb.goods.bean.response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One row of the favorable (promotions and coupons) dialog. type tells the row: 0, 1, 7 and 8
 * titles, 2 a coupon, 3 the price after discounts, 4 the promotions, 5 the promotions' title,
 * 6 a received coupon; the row holds the member its type shows.
 */
public class FavorableListItem implements Serializable {
    public int type;
    public ShopCouponModel coupon;
    public FavorablePriceInfo priceInfo;
    public ArrayList<ItemInfoResponse.AppPromotion> promotions;

    /**
     * The price after discounts: the formula the page hands over (its parts, the result, the
     * original price and the tip after the main promotion) and the price shown with its tags.
     */
    public static class FavorablePriceInfo implements Serializable {
        public ArrayList discountPriceFormula;
        public String formulaPrice;
        public String orgPrice;
        public String sufMainPromotionTips;
        public String price;
        public String originPrice;
        public String discountPrice;
        public ArrayList<ItemInfoResponse.PromotionTag> promotionTags;
    }
}
