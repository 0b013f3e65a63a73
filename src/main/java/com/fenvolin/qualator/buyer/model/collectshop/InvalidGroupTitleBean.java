/*
 * Header entry that carries the invalid-group count; its constructor sets groupType to 999.
 */
package com.fenvolin.qualator.buyer.model.collectshop;

public class InvalidGroupTitleBean extends BaseShopGroup {

    public int invalidNum;

    public InvalidGroupTitleBean() {
        groupType = TYPE_SHOP_GROUP_INVALID_TITLE;
    }
}
