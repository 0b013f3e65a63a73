package com.fenvolin.qualator.buyer.model;

import java.io.Serializable;

/**
 * A shop coupon as the shop page and the coupon lists show it: "reduce" off when the order
 * reaches "full"; status 0 is still receivable.
 */
public class CouponInfo implements Serializable {
    public long id;
    public int status;
    public String type;
    public String supplyShopId;
    public String availableItemH5Url;
    private String reduce;
    private String full;

    public String getReduce() {
        return reduce;
    }

    public void setReduce(String reduce) {
        this.reduce = reduce;
    }

    public String getFull() {
        return full;
    }

    public void setFull(String full) {
        this.full = full;
    }
}
