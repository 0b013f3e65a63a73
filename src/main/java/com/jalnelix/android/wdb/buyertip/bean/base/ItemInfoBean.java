/*
 * Serializable description of a linked item that stores prices as whole numbers and returns them
 * as formatted strings.
 */
package com.jalnelix.android.wdb.buyertip.bean.base;

import java.io.Serializable;
import java.util.List;

import melrelor.buyertip.PriceFormatter;

public class ItemInfoBean implements Serializable {
    public String itemId;
    public String itemMainPic;
    public String itemName;
    public long itemPrice;
    public long itemOriginPrice;
    public boolean itemCollected;
    public String sellerId;
    public boolean pointItem;
    public String itemPoint;
    public List<ItemPromotionBean> itemPromotionList;
    public List<String> itemPicList;
    public String adsk;
    public List<ShopTagInfoBean> shopTagInfoList;

    public boolean hasDiscountPrice;//是否有券后价
    public String discountRate;//宝贝的优惠比例
    public long itemDiscountPrice;//宝贝的券后价

    /**
     * Each getter divides its stored amount by 100 before formatting, so an itemOriginPrice of
     * 1999 is passed on as 19.99; getItemPrice and getDiscountPrice scale the same way.
     */
    public String getOriginPrice() {
        return PriceFormatter.formatDouble(itemOriginPrice / 100.0);
    }
    public String getItemPrice() {
        return PriceFormatter.formatDouble(itemPrice / 100.0);
    }
    public String getDiscountPrice() {
        return PriceFormatter.formatDouble(itemDiscountPrice / 100.0);
    }

}
