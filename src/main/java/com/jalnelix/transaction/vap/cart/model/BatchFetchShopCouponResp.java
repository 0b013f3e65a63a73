package com.jalnelix.transaction.vap.cart.model;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of a batch coupon fetch.
 */
public class BatchFetchShopCouponResp implements Serializable {
    public String errorString;
    public String successString;
    /** One result a coupon fetched. */
    public List<Object> resultVOList;
    public String getErrorString() {
        return errorString;
    }
    public String getSuccessString() {
        return successString;
    }
}
