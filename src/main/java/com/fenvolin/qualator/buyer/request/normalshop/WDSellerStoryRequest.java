package com.fenvolin.qualator.buyer.request.normalshop;

import com.fenvolin.qualator.buyer.request.BaseVapRequest;

/**
 * Request of a shop's seller story (shop.getSellerStory): the shop and the kind of story.
 */
public class WDSellerStoryRequest extends BaseVapRequest {
    private String shopId;
    private int type;

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
