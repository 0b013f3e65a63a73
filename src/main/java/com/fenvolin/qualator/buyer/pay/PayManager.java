package com.fenvolin.qualator.buyer.pay;

import com.fenvolin.payment.api.PayThirdPartHelper;

/**
 * Which cashier is waiting for WeChat's answer: the payment SDK's WeChat pay path
 * ({@link PayThirdPartHelper#getWxPayPath()}), 1 for an H5 cashier page.
 */
public class PayManager {

    private static final PayManager INSTANCE = new PayManager();

    public static PayManager getInstance() {
        return INSTANCE;
    }

    public int getPayScene() {
        return PayThirdPartHelper.getInstance().getWxPayPath();
    }
}
