package com.fenvolin.payment.api;

/**
 * Remembers which outside payment the cashier handed the buyer to last (2 for WeChat).
 */
public class PayApiClient {

    private static final PayApiClient INSTANCE = new PayApiClient();

    private int payType;

    public static PayApiClient getInstance() {
        return INSTANCE;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public int getPayType() {
        return payType;
    }
}
