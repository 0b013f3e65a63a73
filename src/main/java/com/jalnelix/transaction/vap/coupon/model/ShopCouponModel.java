package com.jalnelix.transaction.vap.coupon.model;

import java.io.Serializable;

/**
 * A shop coupon: amounts in cents, type ("item" or shop), status 0 can be fetched, 1 fetched.
 */
public class ShopCouponModel implements Serializable {
    public long id;
    public long reduce;
    public long full;
    public String type;
    public int status;
    public long getId() {
        return id;
    }
    public long getReduce() {
        return reduce;
    }
    public long getFull() {
        return full;
    }
    public String getType() {
        return type;
    }
    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
}
