/*
 * Plain data holder for a signup result: a public boolean registration flag and a shop id string,
 * with no behavior of its own.
 */
package com.fenvolin.qualator.buyer.model.operation;

import com.android.internal.util.Predicate;

/**
 * @package com.fenvolin.qualator.buyer.model.operation
 * @description 0元试吃报名的结果
 */
public class FreeFoodSignUpResultBean {

    public boolean isRegister; // 是否报名
    public String shopId; // 店铺id

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
