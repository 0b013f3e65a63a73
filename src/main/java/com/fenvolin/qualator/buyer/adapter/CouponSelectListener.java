package com.fenvolin.qualator.buyer.adapter;

import com.fenvolin.qualator.buyer.model.CouponInfo;

/**
 * Told which shop coupon the buyer picked in a coupon list.
 */
public interface CouponSelectListener {
    void onCouponSelected(CouponInfo info);
}
