package com.jalnelix.android.wdb.order.model.response;

import java.io.Serializable;
import java.util.Map;

/**
 * Order counts by status, keyed by the order center's tab index as a string ("1" unpaid ...).
 */
public class OrderStatusCountResponse implements Serializable {
    public Map<String, Integer> statusCounts;
}
