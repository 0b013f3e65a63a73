package com.jalnelix.android.wdb.order.model.response.detail;

import java.io.Serializable;
import java.util.List;

/**
 * The shop an order is picked up at.
 */
public class ShopInfo implements Serializable {
    public String shopName;
    public String shopAddress;
}
