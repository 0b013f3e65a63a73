package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;

/**
 * A shop item as feeds show it: its picture, name, formatted prices and, for items bought with
 * points, the points it costs.
 */
public class WeiShopCommodityBean implements Serializable {
    public String itemId;
    public String itemName;
    public String itemImg;
    public String itemMainPic;
    public String itemPriceFormat;
    public String itemOriginalPriceFormat;
    public String pointPriceFormat;
    public int goodsPoint;

    public String getItemPriceFormat() {
        return itemPriceFormat;
    }

    public String getItemOriginalPriceFormat() {
        return itemOriginalPriceFormat;
    }

    public String getPointPriceFormat() {
        return pointPriceFormat;
    }

    public int getGoodsPoint() {
        return goodsPoint;
    }

    /**
     * Whether the item is bought with points.
     */
    public boolean hasPointPrice() {
        return goodsPoint > 0;
    }
}
