package com.jalnelix.android.wdb.goods.bean.request;

import java.io.Serializable;

/**
 * Parameters of getRegularCustomerSaying: the item and its shop.
 */
public class RegularCustomerSayingRequest implements Serializable {
    public String itemId;
    public String shopId;
}
