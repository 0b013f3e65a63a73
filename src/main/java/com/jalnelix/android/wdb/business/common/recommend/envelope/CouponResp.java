package com.jalnelix.android.wdb.business.common.recommend.envelope;

import java.io.Serializable;
import java.util.List;

/** The red envelope card of a page: its title lines and its cash coupons. */
public class CouponResp implements Serializable {
    public String coupon_title;
    public String coupon_sub_title;
    public List<CashCouponDetail> cashCouponDetailList;
}
