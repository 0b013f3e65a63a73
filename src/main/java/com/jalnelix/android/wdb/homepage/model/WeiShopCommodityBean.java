package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class WeiShopCommodityBean implements Serializable {
    public String itemPriceFormat;
    public String pointPriceFormat;
    public int goodsPoint;
    public String itemImg;

    public String getItemPriceFormat() {
        return itemPriceFormat;
    }

    public String getPointPriceFormat() {
        return pointPriceFormat;
    }

    public int getGoodsPoint() {
        return goodsPoint;
    }
}
