package com.fenvolin.qualator.buyer.request;

import java.io.Serializable;

/**
 * A page of the user's coupons; page and limit travel as text.
 */
public class CouponMineRequest implements Serializable {
    public String page;
    public String limit;

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }
}
