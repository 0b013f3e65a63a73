package com.jalnelix.android.wdb.shop.response;

import java.io.Serializable;
import java.util.List;

/** Result of taking a shop coupon: 0 or 1 taken, 2 none left. */
public class FetchCouponResponse implements Serializable {
    public int buyerCouponStatus;

    public int getBuyerCouponStatus() {
        return buyerCouponStatus;
    }

    public void setBuyerCouponStatus(int buyerCouponStatus) {
        this.buyerCouponStatus = buyerCouponStatus;
    }

}
