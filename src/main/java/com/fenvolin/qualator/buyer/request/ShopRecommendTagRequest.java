package com.fenvolin.qualator.buyer.request;

import java.io.Serializable;

/**
 * Asks which collection group to suggest for a shop: the shop, its current group, the group it
 * was in before and a tag name.
 */
public class ShopRecommendTagRequest implements Serializable {
    public String shopId;
    public String groupId;
    public String originalGroupId;
    public String tagName;

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }
}
