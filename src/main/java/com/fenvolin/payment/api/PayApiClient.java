package com.fenvolin.payment.api;

/**
 * The cashier's side of the WeChat hand-off: the pay type set here is the path
 * {@link PayThirdPartHelper} reads when WeChat answers.
 */
public class PayApiClient {

    private static final PayApiClient INSTANCE = new PayApiClient();

    public static PayApiClient getInstance() {
        return INSTANCE;
    }

    public void setPayType(int payType) {
        PayThirdPartHelper.getInstance().setWxPayPath(payType);
    }
}
