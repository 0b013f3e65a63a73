package com.fenvolin.qualator.buyer.model.search;

import java.io.Serializable;

/**
 * A shop found by the shop search, with the spoor its clicks are reported under.
 */
public class SearchShopDetail implements Serializable {
    private String shopId;
    private String spoor;
    private String shopName;

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getSpoor() {
        return spoor;
    }

    public void setSpoor(String spoor) {
        this.spoor = spoor;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }
}
