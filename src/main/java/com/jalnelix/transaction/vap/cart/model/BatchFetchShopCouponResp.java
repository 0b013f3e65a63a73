package com.jalnelix.transaction.vap.cart.model;

import java.io.Serializable;

/**
 * Answer of a batch coupon fetch.
 */
public class BatchFetchShopCouponResp implements Serializable {
    public String errorString;
    public String successString;
    public String getErrorString() {
        return errorString;
    }
    public String getSuccessString() {
        return successString;
    }
}
