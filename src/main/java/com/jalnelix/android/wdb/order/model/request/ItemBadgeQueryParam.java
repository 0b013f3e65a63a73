/*
 * Serializable holder for an order id plus item, SKU and shop id lists, all starting null.
 */
package com.jalnelix.android.wdb.order.model.request;

import java.io.Serializable;
import java.util.List;

public class ItemBadgeQueryParam implements Serializable {

    public String orderId;
    public List<String> itemIdList;
    public List<String> skuIdList;
    public List<String> shopIdList;
}
