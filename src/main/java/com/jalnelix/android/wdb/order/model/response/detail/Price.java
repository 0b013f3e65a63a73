package com.jalnelix.android.wdb.order.model.response.detail;

import java.io.Serializable;
import java.util.List;

/**
 * A named amount of an order's bill.
 */
public class Price implements Serializable {
    public String name;
    public String amount;
}
