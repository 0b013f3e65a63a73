/*
 * Base of the shop group list entries. groupType marks each entry's kind, defaults to
 * TYPE_SHOP_GROUP, and subclass constructors reset it.
 */
package com.fenvolin.qualator.buyer.model.collectshop;

import java.io.Serializable;

public class BaseShopGroup implements Serializable {

    public static final int TYPE_SHOP_GROUP = 0;
    public static final int TYPE_SHOP_GROUP_INVALID = 1;
    public static final int TYPE_SHOP_GROUP_INVALID_TITLE = 999;

    public int groupType = TYPE_SHOP_GROUP;
}
