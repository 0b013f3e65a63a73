package com.jalnelix.android.wdb.melrelor.bean.request;

import java.io.Serializable;

/**
 * Live message or result bean; fields are filled from the server JSON (fastjson) or by the callers.
 */
public class FetchShopCouponReqDTO implements Serializable {
    private String couponId;
    private String shopId;
    private String liveId;
    private String liveShopId;

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public String getLiveShopId() {
        return liveShopId;
    }

    public void setLiveShopId(String liveShopId) {
        this.liveShopId = liveShopId;
    }
}
