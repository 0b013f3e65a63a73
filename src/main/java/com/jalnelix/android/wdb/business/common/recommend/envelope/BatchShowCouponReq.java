package com.jalnelix.android.wdb.business.common.recommend.envelope;

import java.io.Serializable;

/** Asks which red envelopes (cash coupons) to show, or to take them, on the given page. */
public class BatchShowCouponReq implements Serializable {
    public String page;
}
