/*
 * Product record whose sale and original prices are longs in cents (per their comments), converted
 * on request into Price objects by passing the value and 100.0 to NumberParser.parseDivision and
 * merging the result with priceCurrency. The status helpers compare itemStatus with the ITEM_STATE
 * constants. Identity rests on itemID alone, ignoring case.
 */
package com.fenvolin.qualator.buyer.model;

import com.fenvolin.qualator.buyer.template.TemplateItem;
import com.fenvolin.qualator.buyer.util.PriceUtil;
import com.jalnelix.android.wdb.business.tool.NumberParser;

import java.io.Serializable;

/**
 * <p/>商品基本信息
 */
public class ProductInfo implements Serializable, TemplateItem {
    private static final long serialVersionUID = 4319899036841932189L;
    /**
     * Marker string for an item id with no real product behind it.
     */
    public static final String INVALID_ITEM_ID="INVALID_ITEM_ID";
    public static final int ITEM_STATE_NORMAL = 1;//正常
    public static final int ITEM_STATE_DOWN = 2;//已下架
    public static final int ITEM_STATE_DELETE = 3;//商品已删除
    public static final int ITEM_STATE_PREVENT = 4;//商品已屏蔽

    public String itemID;//商品ID
    public String itemMainPic;//商品主图片
    public String itemName;//商品名称
    public String itemStock;//商品库存信息
    public long itemPrice;//商品销售价格（单位：分）
    public long itemOriginalPrice;//商品原价（单位：分）
    public String priceCurrency;
    public boolean isShowTogetherBuy;
    public String togetherBuyRedirectUrl;
    public long itemPoint = -1;//fx返点积分
    public long itemPointPrice = -1;//返点价格
    public int itemStatus;
    public boolean isPreference;
    public String shopId;

    public Price getPriceFormat() {
        return PriceUtil.mergerPrice(NumberParser.parseDivision(itemPrice, 100.0), priceCurrency);
    }


    public Price getOldPriceFormat() {
        return PriceUtil.mergerPrice(NumberParser.parseDivision(itemOriginalPrice, 100.0), priceCurrency);
    }

    public boolean isDown() {
        return itemStatus == ITEM_STATE_DOWN;
    }

    public boolean isItemDelete() {
        return itemStatus == ITEM_STATE_DELETE;
    }

    public boolean isPrevent() {
        return itemStatus == ITEM_STATE_PREVENT;
    }


    @Override
    public boolean equals(Object o) {
        // A null argument fails instanceof and gives false.
        if(!(o instanceof ProductInfo)) {
            return false;
        }
        ProductInfo info = (ProductInfo) o;
        // This object's itemID must be non-null. The other's may be null, which equalsIgnoreCase
        // treats as unequal.
        return itemID.equalsIgnoreCase(info.itemID);
    }

    @Override
    public int hashCode() {
        // Each char is folded through upper then lower case, matching how equalsIgnoreCase
        // compares, so ids that equal ignoring case get the same hash. Example: "Ab" and "aB" both
        // give 31*97+98 = 3105. An empty id gives 0.
        int h = 0;
        for (int i = 0; i < itemID.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(itemID.charAt(i)));
        }
        return h;
    }

    @Override
    public String toString() {
        return "[productId="+itemID+"]";
    }
}
