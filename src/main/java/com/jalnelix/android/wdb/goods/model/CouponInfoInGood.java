package com.jalnelix.android.wdb.goods.model;

import com.fenvolin.qualator.buyer.model.CouponInfo;

/**
 * A shop coupon as coupon.getShopCoupons lists it for the goods page: the shop coupon.
 */
public class CouponInfoInGood extends CouponInfo {
}
