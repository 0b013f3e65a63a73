package com.jalnelix.android.wdb.shop.model;

import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;

import java.io.Serializable;

/** One item found by a keyword search inside a shop (card type 13 in the result list). */
public class SearchItemDO extends RecommendItemModel implements Serializable {
    public String itemImg;
    public String price;
    public String sold;
    public Integer stock;
    public ShopCommodityBeanV1.Extend extend;

    public String getItemId() {
        return itemId;
    }

    public String getItemImg() {
        return itemImg;
    }

    public String getItemName() {
        return itemName;
    }

    public String getPrice() {
        return price;
    }

    public String getSold() {
        return sold;
    }

    public Integer getStock() {
        return stock;
    }
}
