package com.fenvolin.qualator.buyer.request.normalshop;

import java.io.Serializable;

/**
 * Request parameters of RelateShopsInfoRequest: the shop (by id) whose related joint-venture shops are asked for.
 */
public class RelateShopsRequestChild implements Serializable {
    public String shopId;

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }
}
