package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;

/**
 * An item of a promotion on the order page (gift, change purchase, must buy).
 */
public class PromotionCommodityItem implements Serializable {
    public int isSelect;
    public int isValid;
    public int hasSku;
    public String itemId;
    public String itemSkuId;
    public String itemSkuTitle;
    public String itemHeadImg;
    public String itemName;
    public String activityId;
    public String price;
    public String oriPrice;
    public int itemType;
    public long quantity;
    public String priceType;
    public String bizKey;
    public int needVerify;
    public String invalidDesc;
    public String detailShopId;
}
