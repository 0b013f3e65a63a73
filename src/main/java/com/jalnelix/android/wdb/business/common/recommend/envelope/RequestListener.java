package com.jalnelix.android.wdb.business.common.recommend.envelope;

/** Told of the red envelope card of a page; null when it could not be had. */
public interface RequestListener {
    void onResponse(CouponResp couponResp);
}
