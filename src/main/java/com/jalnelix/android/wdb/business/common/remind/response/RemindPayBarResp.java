package com.jalnelix.android.wdb.business.common.remind.response;

import java.io.Serializable;

/** The bar over the cart about an order waiting for payment: its text, time left (ms) and page. */
public class RemindPayBarResp implements Serializable {
    public String text;
    public Long leftTime;
    public String jumpUrl;
}
