package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;
import java.util.List;

/**
 * An item of the order that can't be bought, with the reason.
 */
public class InvalidItemInfo implements Serializable {
    public String itemId;
    public String itemSkuId;
    public int itemType;
    public String itemHeadImg;
    public String itemName;
    public String skuName;
    public String price;
    public String invalidReason;
    public List<ItemNameHeadIconModel> aheadIconList;
    public int getItemType() {
        return itemType;
    }
    public String getItemHeadImg() {
        return itemHeadImg;
    }
    public String getItemName() {
        return itemName;
    }
    public String getSkuName() {
        return skuName;
    }
    public String getPrice() {
        return price;
    }
    public String getInvalidReason() {
        return invalidReason;
    }
    public List<ItemNameHeadIconModel> getAheadIconList() {
        return aheadIconList;
    }
}
