package com.fenvolin.qualator.buyer.model;

import com.fenvolin.qualator.buyer.goodsdetail.bean.description.BaseDescriptionBean;

/**
 * A shop coupon as the shop page, the coupon lists and the goods description show it: "reduce"
 * fen off when the order reaches "full" fen; status 0 is still receivable.
 */
public class CouponInfo extends BaseDescriptionBean {
    public long id;
    public int status;
    public String type;
    public String supplyShopId;
    public String availableItemH5Url;
    public long reduce;
    public long full;

    /**
     * The amount off in yuan, without trailing zeros: 1000 fen gives "10", 1050 gives "10.5".
     */
    public String getReduce() {
        return toYuan(reduce);
    }

    /**
     * The order amount in yuan from which the coupon applies.
     */
    public String getFull() {
        return toYuan(full);
    }

    public String getAvailableItemH5Url() {
        return availableItemH5Url;
    }

    private static String toYuan(long fen) {
        return new java.math.BigDecimal(fen).movePointLeft(2).stripTrailingZeros().toPlainString();
    }
}
