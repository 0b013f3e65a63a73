package com.jalnelix.android.wdb.melrelor.bean.result;

import java.io.Serializable;

/**
 * Live message or result bean; fields are filled from the server JSON (fastjson) or by the callers.
 */
public class FetchShopCouponRespDTO implements Serializable {
    private boolean couldContinueFetch;
    private int buyerCouponStatus;
    private String statusText;

    public boolean isCouldContinueFetch() {
        return couldContinueFetch;
    }

    public void setCouldContinueFetch(boolean couldContinueFetch) {
        this.couldContinueFetch = couldContinueFetch;
    }

    public int getBuyerCouponStatus() {
        return buyerCouponStatus;
    }

    public void setBuyerCouponStatus(int buyerCouponStatus) {
        this.buyerCouponStatus = buyerCouponStatus;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }
}
