/*
 * Serializable base that carries an activity type code; the constants give its three listed
 * values.
 */
package com.fenvolin.qualator.buyer.model.feed;

import java.io.Serializable;

public class BaseActivityBean implements Serializable {

    public static final int TYPE_ID_DISCOUNT = 0; //折扣
    public static final int TYPE_ID_REDUCE = 1; //满减
    public static final int TYPE_ID_GROUP = 2; //拼团

    public int type; //活动类型

}
