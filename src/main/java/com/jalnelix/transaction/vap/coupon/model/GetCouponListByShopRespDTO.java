package com.jalnelix.transaction.vap.coupon.model;

import java.io.Serializable;
import java.util.List;

/**
 * The coupons of a shop.
 */
public class GetCouponListByShopRespDTO implements Serializable {
    public List<ShopCouponModel> couponList;
    public List<ShopCouponModel> getCouponList() {
        return couponList;
    }
}
