package com.jalnelix.transaction.vap.cart.model;

import java.io.Serializable;

/**
 * A shop coupon the buyer can still fetch.
 */
public class UnFetchedCoupon implements Serializable {
    public String couponId;
    public String shopId;
    public long itemShopId;
    public long retailId;
    public String title;
    public String discount;
}
