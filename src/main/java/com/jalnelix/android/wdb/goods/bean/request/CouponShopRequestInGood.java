package com.jalnelix.android.wdb.goods.bean.request;

import java.io.Serializable;

/**
 * Parameters of coupon.getShopCoupons: the shop whose coupons are listed.
 */
public class CouponShopRequestInGood implements Serializable {
    public String shopId;
}
