package com.jalnelix.android.wdb.business.common.recommend.model.request;

import java.io.Serializable;

/** Takes a shop's coupon: the coupon, its shop and, for retail coupons, the retail shop. */
public class FetchShopCouponReq implements Serializable {
    public String couponId;
    public String shopId;
    public String retailId;

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setRetailId(String retailId) {
        this.retailId = retailId;
    }
}
