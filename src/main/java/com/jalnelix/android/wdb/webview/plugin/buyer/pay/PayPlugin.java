/*
 * Bridges a web page's "pay" call to the native payment flow and reports the result back to the
 * page. handle stores the page's callback in a static field, registers a shared local-broadcast
 * receiver for the pay-result action, and then opens the payment route with the page's token and
 * ct values. When a matching broadcast arrives, the receiver puts its integer resultCode into a
 * JSON object, passes it to the stored callback's onSuccess and unregisters itself. The callback
 * and receiver are static, so every instance shares them, and a second handle call made before a
 * result arrives replaces the first callback.
 */
package com.jalnelix.android.wdb.webview.plugin.buyer.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.fenvolin.lib.utils.LocalBroadcastUitl;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.lib.wdjsbridge.annotation.JSBridgeInject;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.plugin.AbsPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@JSBridgeInject
public class PayPlugin  extends AbsPlugin {
    /**
     * Callback from the latest handle call. The receiver reads it when the result broadcast
     * arrives.
     */
    private static ICallback callback = null;
    /**
     * One receiver shared by all instances. Each handle call registers it, and it is unregistered
     * after it delivers a result.
     */
    private static PayResultReceiver receiver = new PayResultReceiver();
    public static final String PAY_ACTION = "action_sdk_pay_result";
    public static final String RESULT_CODE = "resultCode";
    private static final int DEFAULT_RESULT_CODE = 10000;
    private static final long serialVersionUID = 3962416602527745545L;

    public PayPlugin(Context context) {
        super(context);
    }



    @Override
    public List<String> identifiers() {
        List<String> ids = new ArrayList<String>();
        ids.add("pay");//供h5同学掉的方法
        return ids;
    }

    @Override
    public void handle(String moduleName, JSONObject data, ICallback callback) {
        // The callback is stored and the receiver registered before the route opens, so both are
        // in place before the payment flow can send its result.
        PayPlugin.callback = callback;
        registerPayReceiver(getContext());
        // Missing keys do not throw here, because optString returns its default and that value is
        // forwarded as is.
        String token = data.optString("token");
        String ct = data.optString("ct");
        Bundle extras = new Bundle();
        extras.putString("token", token);
        extras.putString("ct", ct);
        WDBRoute.pay(getContext(),extras);
    }

    private static class PayResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (PAY_ACTION.equals(action)) {
                // A broadcast without the extra still yields a result: with no resultCode the page
                // receives {"resultCode":10000}.
                int resultCode = intent.getIntExtra(RESULT_CODE, DEFAULT_RESULT_CODE);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(RESULT_CODE, resultCode);
                    invokeJSCallback(context, callback, jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void invokeJSCallback(Context context, ICallback callback, JSONObject jsonObject) {
        invokeJSCallback(context, callback, true, null, jsonObject);
    }

    /**
     * The receiver only reaches this method through the three-argument form, which passes success
     * true. With false, onFail would receive errMsg instead.
     */
    private static void invokeJSCallback(Context context, ICallback callback, boolean success, String errMsg, JSONObject jsonObject) {
        if (success) {
            callback.onSuccess(jsonObject);
        } else {
            callback.onFail(errMsg);
        }
        // Unregistering after each delivery means one registration serves exactly one result; the
        // next handle call registers again.
        LocalBroadcastUitl.unregisterReceiver(context, receiver);
    }

    private static void registerPayReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(PAY_ACTION);
        // The filter requires both the action and the default category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastUitl.registerReceiver(context, receiver, filter);
    }

    @Override
    public String module() {
        return "PayModule";
    }
}
