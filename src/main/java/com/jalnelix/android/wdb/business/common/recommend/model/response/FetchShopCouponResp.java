package com.jalnelix.android.wdb.business.common.recommend.model.response;

import java.io.Serializable;

/** Answer of taking a shop's coupon; its arrival means the coupon was taken (callers read no field). */
public class FetchShopCouponResp implements Serializable {
}
