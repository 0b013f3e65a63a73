/*
 * Coupon record that ties a user, a coupon and a shop to a system time, a finish value and a
 * status.
 */
package com.fenvolin.qualator.buyer.model;

/**
 * 优惠券记录
 */
public class CouponRecord {

    public static final int UN_FINISH = 0;

    public static final int FINISH = 1;

    public String userId;

    public String couponId;

    public String shopId;

    public long systemTime;

    public int finish;

    public int status;
}
