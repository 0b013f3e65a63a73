package com.fenvolin.payment.pay;

/**
 * How an outside payment app's outcome reaches the cashier screen.
 */
public class PayBridge {

    public interface PayBridgeListener {
        void onPaySuccess();

        void onPayResult(String result);

        void onPayFailed(String memo);

        void onPayCancel();

        void onOpenUrl(String url);
    }
}
