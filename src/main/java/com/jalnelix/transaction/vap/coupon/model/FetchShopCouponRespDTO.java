package com.jalnelix.transaction.vap.coupon.model;

import java.io.Serializable;

/**
 * Answer to a coupon fetch: whether the buyer now holds it and may fetch more.
 */
public class FetchShopCouponRespDTO implements Serializable {
    public int buyerCouponStatus;
    public boolean couldContinueFetch;
    public int getBuyerCouponStatus() {
        return buyerCouponStatus;
    }
    public boolean isCouldContinueFetch() {
        return couldContinueFetch;
    }
}
