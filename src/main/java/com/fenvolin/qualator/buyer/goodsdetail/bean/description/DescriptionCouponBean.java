package com.fenvolin.qualator.buyer.goodsdetail.bean.description;

import com.fenvolin.qualator.buyer.model.CouponInfo;

/**
 * The coupon part of a goods description: a shop coupon with the name of its kind, the time it
 * ends and how many the buyer may still receive.
 */
public class DescriptionCouponBean extends CouponInfo {
    public long endTime;
    public int fetchCount;
    public String typeName;

    public String getTypeName() {
        return typeName;
    }
}
