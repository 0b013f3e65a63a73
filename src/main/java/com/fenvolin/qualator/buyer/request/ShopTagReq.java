package com.fenvolin.qualator.buyer.request;

import java.io.Serializable;

/**
 * Asks for the tags of a collected shop in a group (and the group it was in before).
 */
public class ShopTagReq implements Serializable {
    public String shopId;
    public String groupId;
    public String originalGroupId;

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }
}
