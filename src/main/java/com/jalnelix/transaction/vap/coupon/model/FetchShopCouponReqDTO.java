package com.jalnelix.transaction.vap.coupon.model;

import java.io.Serializable;

/**
 * Request to fetch a shop coupon.
 */
public class FetchShopCouponReqDTO implements Serializable {
    public String couponId;
    public String shopId;
    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }
    public void setShopId(String shopId) {
        this.shopId = shopId;
    }
    /** Sent for coupons of a retail (bizType 2). */
    public String retailId;
    public void setRetailId(String retailId) {
        this.retailId = retailId;
    }
}
