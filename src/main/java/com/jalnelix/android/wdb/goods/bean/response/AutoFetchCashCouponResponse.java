package com.jalnelix.android.wdb.goods.bean.response;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of coupon.autoFetchCashCoupon: the cash coupons fetched for the buyer.
 */
public class AutoFetchCashCouponResponse implements Serializable {
    public List<CashCouponFetch> cashCouponFetchList;

    public static class CashCouponFetch implements Serializable {
        public String tipsText;
        /** Random amount: shown as the range minAmountCent..maxAmountCent, else reduce. Amounts in cents. */
        public boolean random;
        public Long minAmountCent;
        public Long maxAmountCent;
        public long reduce;
        public String thresholdText;
        public String useTimeText;
    }
}
