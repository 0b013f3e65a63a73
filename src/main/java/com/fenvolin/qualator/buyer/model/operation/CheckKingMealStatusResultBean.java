/*
 * Carries one public boolean, isRegistered, as the outcome of a registration check; it has no
 * methods or logic.
 */
package com.fenvolin.qualator.buyer.model.operation;

import com.android.internal.util.Predicate;

/**
 * @className CheckKingMealStatusResultBean
 * @description 查询抽奖活动报名的结果
 */
public class CheckKingMealStatusResultBean {

    public boolean isRegistered; // 是否报名

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
