package com.jalnelix.android.wdb.melrelor.bean.result;

import java.io.Serializable;
import java.util.List;

/**
 * Live message or result bean; fields are filled from the server JSON (fastjson) or by the callers.
 */
public class LiveCouponListBean implements Serializable {
    private List<LiveCouponBean> canGetCoupons;
    private List<LiveCouponBean> ownCoupons;

    public List<LiveCouponBean> getCanGetCoupons() {
        return canGetCoupons;
    }

    public void setCanGetCoupons(List<LiveCouponBean> canGetCoupons) {
        this.canGetCoupons = canGetCoupons;
    }

    public List<LiveCouponBean> getOwnCoupons() {
        return ownCoupons;
    }

    public void setOwnCoupons(List<LiveCouponBean> ownCoupons) {
        this.ownCoupons = ownCoupons;
    }
}
