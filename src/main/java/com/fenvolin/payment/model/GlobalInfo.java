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

    /** The merchant's order ids of the payment being made, as the trackers report them. */
    public static java.util.ArrayList<String> outOrderIds = new java.util.ArrayList<>();

    /** The cashier server the pages talk to: 0 online, 1 test. */
    public static int env = 0;

    /** The order's token and ct of the payment being made, as the trackers report them. */
    public static String token = "";
    public static String ct = "";

    public static String getEnvText() {
        return env == 1 ? "test" : "online";
    }
}
