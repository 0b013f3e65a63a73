/*
 * Public string fields for one order's status, time, link, type and error message.
 */
package com.fenvolin.qualator.buyer.model.order;

/**
 * 用户订单信息
 */
public class OrderBean {

    public String tradeStatus;
    public String tradeTime;
    public String url;
    public String orderType;
    public String errorMsg;

}
