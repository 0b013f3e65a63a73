package com.jalnelix.transaction.vap.cart.model;

import java.io.Serializable;
import java.util.List;

/**
 * Request to fetch several shop coupons at once.
 */
public class BatchFetchShopCouponReq implements Serializable {
    public List<Coupon> couponQueryList;
    public static class Coupon implements Serializable {
        public String couponId;
        public String shopId;
        public long retailId;
    }
}
