package com.jalnelix.android.wdb.business.common.recommend.envelope;

import java.io.Serializable;

/**
 * One cash coupon of a red envelope: its amount (type 1: a random amount between min_amount and
 * max_amount), the condition to use it and the line about its dates.
 */
public class CashCouponDetail implements Serializable {
    public int type;
    public String currency;
    public String min_amount;
    public String max_amount;
    public String condition_text;
    public String remind_text;
}
