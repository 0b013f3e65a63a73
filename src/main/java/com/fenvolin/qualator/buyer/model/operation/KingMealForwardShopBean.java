/*
 * Shop data nested inside KingMealForwardResult: id, name and logo strings plus an int grade, all
 * public fields.
 */
package com.fenvolin.qualator.buyer.model.operation;

import com.android.internal.util.Predicate;

/**
 * @package com.fenvolin.qualator.buyer.model.operation
 * @description 抽奖成功的返回的店铺
 */
public class KingMealForwardShopBean {
    public String shopId;	// 店铺id
	public String shopName; // 店铺名称
	public String shopLogo;	// 店铺logo
    /**
     * Primitive int, so it reads 0 when never assigned.
     */
    public int shopGrade;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
