package com.fenvolin.qualator.buyer.model;

import com.fenvolin.qualator.buyer.goodsdetail.bean.description.BaseDescriptionBean;

/**
 * A shop coupon as the shop page, the coupon lists and the goods description show it: "reduce"
 * off when the order reaches "full"; status 0 is still receivable.
 */
public class CouponInfo extends BaseDescriptionBean {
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
