/*
 * Pairs an item id with a subscribe type code; the constants list candidate codes, but nothing
 * checks the field against them.
 */
package com.jalnelix.android.wdb.goods.bean.request;

import java.io.Serializable;

public class SubscribeReq implements Serializable {
    /**
     * 预约通知类型
     */
    public static final int PRE_SELL  = 1;
    public static final int SOLD_OUT  = 3;
    public static final int PRE_SUB = 6;
    public static final int CANCEL_PRE_SUB = 7;

    public String itemId;
    public int subscribeType;
}
