package com.fenvolin.payment.pay;

import android.app.Activity;

import melrelor.alipay.AlipayResolver;
import melrelor.alipay.PayResolver;

/**
 * Pays an order with Alipay through {@link AlipayResolver} and tells the cashier screen the
 * outcome through its {@link PayBridge.PayBridgeListener}.
 */
public class AliPayHelper {

    private final AlipayResolver resolver;

    public AliPayHelper(Activity activity, final PayBridge.PayBridgeListener listener) {
        resolver = new AlipayResolver(activity, new PayResolver.PayResultListener() {
            @Override
            public void onStartPayByH5(String url) {
                listener.onOpenUrl(url);
            }

            @Override
            public void onPaySuccess() {
                listener.onPaySuccess();
            }

            @Override
            public void onPayFail(String statusMessage) {
                listener.onPayFailed(statusMessage);
            }

            @Override
            public void onUserCancel() {
                listener.onPayCancel();
            }

            @Override
            public void onPayResultUnknown(String statusMessage) {
                listener.onPayResult(statusMessage);
            }
        });
    }

    /** Starts Alipay with the order string the cashier server signed. */
    public void pay(String payInfo) {
        resolver.pay2(payInfo);
    }
}
