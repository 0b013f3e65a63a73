package com.fenvolin.lib.im.request.http.bean.worktable;

/**
 * 客服销售业绩报表的一行：客服名、成交订单数、成交金额（服务端已格式化）
 */
public class WorkPerformanceBean {
    public String ccName;
    public int orderNum;
    public String orderAmount;
}
