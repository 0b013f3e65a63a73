package com.jalnelix.android.wdb.buyertip.bean.base;

import melrelor.buyertip.PriceFormatter;

import java.io.Serializable;
import java.util.List;

/**
 * One row of the buyer tips home list: itemType 1 is a tip card (buyerExperienceLite),
 * itemType 0 a row of goods the user may like (itemDetails).
 */
public class BuyerTipsHomeExpBean implements Serializable {
    public int itemType;
    public BuyerTipsRecommendBean buyerExperienceLite;
    public List<GoodsBean> itemDetails;

    public static class GoodsBean implements Serializable {
        public String itemId;
        public long shopId;
        public String itemName;
        public String imgHead;
        public String itemPrice;
        public String pointPrice;
        public int itemPoint;
        public int isPointPrice;
        public int adIcon;
        public String interestedTitle;
        public String adsk;
        public String spoor;

        public String getFormatItemPrice() {
            return PriceFormatter.formatPrice(itemPrice);
        }

        public String getPointPriceFormat() {
            return PriceFormatter.formatPrice(pointPrice);
        }
    }
}
