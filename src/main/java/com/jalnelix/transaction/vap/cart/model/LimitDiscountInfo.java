/*
 * Four long fields holding a discount's start and end times and the time left until each.
 */
package com.jalnelix.transaction.vap.cart.model;

import java.io.Serializable;

/**
 * 需要时间戳的优惠信息
 */
public class LimitDiscountInfo implements Serializable {
    public long startTime; //优惠开始时间
    public long endTime; //优惠结束时间
    public long startTimeLeft; //距优惠开始的剩余时间
    public long endTimeLeft; //距优惠结束的剩余时间
}
