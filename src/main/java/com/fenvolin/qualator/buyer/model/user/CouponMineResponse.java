/*
 * Holds a coupon list that starts empty rather than null.
 */
package com.fenvolin.qualator.buyer.model.user;

import java.util.ArrayList;
import java.util.List;

public class CouponMineResponse {

    public List<CouponMineBean> coupons = new ArrayList<CouponMineBean>();


}
