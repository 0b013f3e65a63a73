package com.jalnelix.android.wdb.order.model.response.detail;

import java.io.Serializable;
import java.util.List;

/**
 * The delivery of a periodic order shown: its number, how many there are and when it is expected.
 */
public class PeriodInfo implements Serializable {
    public int periodNum;
    public int periodQuantity;
    public String periodExpectDeliveryTime;
}
