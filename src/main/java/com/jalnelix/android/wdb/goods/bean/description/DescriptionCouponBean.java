package com.jalnelix.android.wdb.goods.bean.description;

import java.io.Serializable;

/**
 * Coupon offered inside the description. The list sets status from statusType (0 stays 0, any other 2).
 */
public class DescriptionCouponBean extends BaseDescriptionBean {
    public Coupon coupon;

    public static class Coupon implements Serializable {
        public String couponId;
        public String title;
        public String desc;
        public int statusType;
        public int status;
    }
}
