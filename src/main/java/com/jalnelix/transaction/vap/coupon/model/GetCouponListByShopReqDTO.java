package com.jalnelix.transaction.vap.coupon.model;

import java.io.Serializable;

/**
 * Request of the coupons of a shop.
 */
public class GetCouponListByShopReqDTO implements Serializable {
    public String shopId;
    public void setShopId(String shopId) {
        this.shopId = shopId;
    }
}
