/*
 * Base type for a payment channel: it stores the activity and the result listener, while
 * subclasses start a payment from an info string in pay2, name their channel in getChannel and
 * report the outcome through PayResultListener.
 */
package melrelor.alipay;

import android.app.Activity;

public abstract class PayResolver {

    protected Activity activity;

    protected PayResultListener callback;

    public PayResolver(Activity activity, PayResultListener callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public abstract void pay2(String payInfo);

    public abstract String getChannel();

    public interface PayResultListener {

        void onStartPayByH5(String url);

        void onPaySuccess();

        void onPayFail(String statusMessage);

        void onUserCancel();

        void onPayResultUnknown(String statusMessage);

    }

}
