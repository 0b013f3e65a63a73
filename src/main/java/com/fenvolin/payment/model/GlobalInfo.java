package com.fenvolin.payment.model;

/**
 * 页面生命周期较长的复用数据放此处
 */
public class GlobalInfo {
    /**
     * This value is static, so the whole process shares one copy. It starts as an empty string
     * rather than null.
     */
    public static String orderId = "";
}
