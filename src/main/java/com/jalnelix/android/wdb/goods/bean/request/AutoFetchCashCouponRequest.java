package com.jalnelix.android.wdb.goods.bean.request;

import java.io.Serializable;

/**
 * Parameters of coupon.autoFetchCashCoupon: the channel and the page that asks.
 */
public class AutoFetchCashCouponRequest implements Serializable {
    public String channel;
    public String page;
}
