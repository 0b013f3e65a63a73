/*
 * Order count for one order state; the TYPE constants are the state codes as strings.
 */
package com.fenvolin.qualator.buyer.model;

public class OrderNumber {
    public static final String TYPE_ALL_ORDER = "0";// 全部订单
    public static final String TYPE_PENDING_PAYMENT = "1";// 待付款订单
    public static final String TYPE_PENDING_SHIPPED = "2";// 待发货
    public static final String TYPE_PENDING_RECEIVING = "3";// 待收货
    public static final String TYPE_PENDING_EVALUATE = "4";// 待评价
    public static final String TYPE_PENDING_REFUND = "5";// 待退款
    
    /**
     * type is an int, so matching it against the string TYPE constants needs a conversion.
     */
    public int type;
    public int num;
}
