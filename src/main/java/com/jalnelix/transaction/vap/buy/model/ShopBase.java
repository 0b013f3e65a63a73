package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;

/**
 * The shop of an order part: the shop, its distributor shop and its supplier.
 */
public class ShopBase implements Serializable {
    public String shopId;
    public String fShopId;
    public String supId;
    public String curShopId;
    public String shopName;
    public String getShopId() {
        return shopId;
    }
    public String getFShopId() {
        return fShopId;
    }
    public String getSupId() {
        return supId;
    }
}
