package com.jalnelix.android.wdb.order.model.response.detail;

import java.io.Serializable;

/**
 * Flags of an order that change how its detail is shown.
 */
public class OrderFlagInfo implements Serializable {
    public boolean ifPeriodOrder;
}
