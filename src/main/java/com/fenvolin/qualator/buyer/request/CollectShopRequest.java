package com.fenvolin.qualator.buyer.request;

/**
 * Collects or uncollects a shop.
 */
public class CollectShopRequest extends BaseVapRequest {
    public String shopId;

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }
}
