/*
 * Base row model whose type field holds one of the seven TYPE_ codes, 0 to 6, to tell apart the
 * kinds of rows in a shop commodity list.
 */
package com.fenvolin.qualator.buyer.model;

public class BaseShopCommodityBean {

    public static final int TYPE_TIME_TITLE = 0;

    public static final int TYPE_TIME_GOODS = 1;

    public static final int TYPE_TIME_DISCOUNT = 2;

    public static final int TYPE_TIME_HOT = 3;

    public static final int TYPE_OTHER_TITLE = 4;

    public static final int TYPE_OTHER_ITEM = 5;

    public static final int TYPE_SINGLE_ITEM = 6;

    public int type;
}
