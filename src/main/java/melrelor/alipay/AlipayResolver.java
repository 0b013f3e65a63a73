/*
 * Runs an Alipay payment on a background thread and hands the outcome to a PayResultListener on
 * the thread that called pay2. pay2 first creates a ResultHandler bound to the listener. It then
 * starts a thread that calls PayTask.pay, logs the raw result and, unless the thread was
 * interrupted, posts it as a MSG_PAY_RESULT message. The handler parses that string into an
 * AlipayResult and maps its status code to exactly one listener callback. The handler holds the
 * listener weakly, so a result that arrives after the listener has been collected is dropped.
 */
package melrelor.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.payment.model.AlipayResult;
import com.fenvolin.payment.util.PayLogger;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;

import java.lang.ref.WeakReference;

public class AlipayResolver extends PayResolver {

    /**
     * Tag for the only message type ResultHandler acts on; any other what value falls to its
     * default branch and is ignored.
     */
    private static final int MSG_PAY_RESULT = 1;

    private Handler handler;

    private Thread payThread;

    private Logger logger = LoggerFactory.getLogger(AlipayResolver.class);

    public AlipayResolver(Activity activity, PayResultListener callback) {
        super(activity, callback);
    }

    @Override
    public void pay2(final String payInfo) {
        // A new handler is made on every call. The no-argument Handler constructor binds it to the
        // calling thread's Looper, so pay2 must run on a thread that has one, and the callbacks
        // arrive on that thread.
        handler = new ResultHandler(callback);

        payThread = new Thread("\u200bcom.fenvolin.payment.alipay.AlipayResolver$1") {
            @Override
            public void run() {
                // PayTask.pay blocks until the payment flow returns, which is why it runs on
                // payThread rather than on the caller's thread.
                PayTask alipay = new PayTask(activity);
                String result = alipay.pay(payInfo, true);
                logger.du("pay", "alipay_result", result);
                // If payThread was interrupted by the time pay returns, no message is posted and
                // the listener hears nothing.
                if (!isInterrupted()) {
                    if (handler != null) {
                        Message msg = new Message();
                        msg.what = MSG_PAY_RESULT;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }
                }
            }
        };
        ShadowThread.setThreadName(payThread, "\u200bcom.fenvolin.payment.alipay.AlipayResolver").start();
    }

    @Override
    public String getChannel() {
        return "ALIPAY";
    }

    private static class ResultHandler extends Handler {

        /**
         * Weak reference, so a pending message does not keep the listener alive; if it has been
         * collected, handleMessage returns without any callback.
         */
        private WeakReference<PayResultListener> listenerRef;

        public ResultHandler(PayResultListener listener) {
            this.listenerRef = new WeakReference<PayResultListener>(listener);
        }

        @Override
        public void handleMessage(Message msg) {
            PayResultListener listener = listenerRef.get();
            if (listener == null) {
                return;
            }
            switch (msg.what) {
                case MSG_PAY_RESULT: {
                    // Routing by status: 9000 calls onPaySuccess and logs at debug level. 6001
                    // calls onUserCancel, logs a warning and returns early. 4000 or 6002 call
                    // onPayFail, and any other status, including a missing one, calls
                    // onPayResultUnknown; both pass the parsed result text and log an error.
                    AlipayResult alipayResult = new AlipayResult((String) msg.obj);
                    String resultInfo = alipayResult.getResult();
                    String resultStatus = alipayResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        listener.onPaySuccess();
                        PayLogger.logDebug("alipayResult","code",resultStatus,"desc",String.valueOf(msg.obj));
                    } else {
                        if (TextUtils.equals(resultStatus, "6001")) {
                            listener.onUserCancel();
                            PayLogger.logWarning("alipayResult","code",resultStatus,"desc",String.valueOf(msg.obj));
                            return;
                        } else if (TextUtils.equals(resultStatus, "4000") || TextUtils.equals(resultStatus, "6002")) {
                            listener.onPayFail(resultInfo);
                        } else {
                            listener.onPayResultUnknown(resultInfo);
                        }
                        PayLogger.logError("alipayResult","code",resultStatus,"desc",String.valueOf(msg.obj));
                    }
                    break;
                }
                default:
                    break;
            }
        }

    }

}
