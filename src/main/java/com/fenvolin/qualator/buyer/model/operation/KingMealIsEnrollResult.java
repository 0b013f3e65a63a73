/*
 * Wraps one enrollment flag. It extends BaseRequest, implements Serializable, and exposes enroll
 * both as a public field and through an accessor pair.
 */
package com.fenvolin.qualator.buyer.model.operation;

import com.android.internal.util.Predicate;
import com.jalnelix.vap.android.BaseRequest;

import java.io.Serializable;

/**
 * @package com.fenvolin.qualator.buyer.model.operation
 * @description 查询抽奖活动报名的结果
 */
public class KingMealIsEnrollResult extends BaseRequest implements Serializable {

    public boolean enroll; // 是否报名

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * The accessor names differ from the field name, but both accessors read and write the same
     * enroll field.
     */
    public boolean getIsEnroll() {
        return enroll;
    }

    public void setIsEnroll(boolean enroll) {
        this.enroll = enroll;
    }
}
