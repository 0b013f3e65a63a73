package com.fenvolin.payment.api;

/**
 * Which cashier handed the buyer to WeChat last, so that WeChat's answer goes back to it: 1 an H5
 * cashier page, 2 the native cashier or a mini program, anything else the SDK cashier.
 */
public class PayThirdPartHelper {

    private static final PayThirdPartHelper INSTANCE = new PayThirdPartHelper();

    private int wxPayPath;

    public static PayThirdPartHelper getInstance() {
        return INSTANCE;
    }

    public void setWxPayPath(int wxPayPath) {
        this.wxPayPath = wxPayPath;
    }

    public int getWxPayPath() {
        return wxPayPath;
    }
}
