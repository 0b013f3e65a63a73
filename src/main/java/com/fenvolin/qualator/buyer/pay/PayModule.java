/*
 * Bridges a web page's payment request to a native payment screen and reports the outcome to the
 * page's JavaScript callback. pay keeps the callback in a static field, registers a receiver for
 * PAY_ACTION on the application context, and opens the router with the token and ct values. When
 * the result broadcast arrives, the receiver wraps its resultCode in a JSON object, invokes the
 * stored callback and then unregisters itself. The callback and receiver are static, so one
 * payment is pending at a time and a later call replaces the earlier callback.
 */
package com.fenvolin.qualator.buyer.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.webkit.WebView;

import com.fenvolin.jsbridge.IInject;
import com.fenvolin.jsbridge.JsCallback;
import com.fenvolin.lib.receiver.ReceiverHelper;
import com.fenvolin.qualator.buyer.router.Router;
import com.fenvolin.qualator.buyer.util.AppUtil;

import org.json.JSONObject;

public class PayModule implements IInject {
    private static final long serialVersionUID = 3962416602527745545L;
    /**
     * Action the receiver listens for; a result is only seen when it is broadcast with this action
     * and the default category.
     */
    public static final String PAY_ACTION = "action_sdk_pay_result";
    private static JsCallback mCallback;

    private static PayResultReceiver mReceiver = new PayResultReceiver();

    /**
     * @param param {"token", "ct"}
     */
    public static void pay(WebView webView, JSONObject param,
            final JsCallback jsCallback) {
        // Replaces any callback left from an earlier payment that has not reported yet.
        mCallback = jsCallback;
        // Registering before the router opens the payment screen means a result sent soon after it
        // opens can still be received.
        registerPayReceiver();
        String token = param.optString("token");
        String ct = param.optString("ct");
        Bundle extras = new Bundle();
        extras.putString("token", token);
        extras.putString("ct", ct);
        Router.open(webView.getContext(), extras);
    }

    /**
     * 调用js回调
     */
    private static void invokJSCallback(JsCallback jsCallback, JSONObject json) {
        invokJSCallback(jsCallback, true, null, json);
    }

    /**
     * 调用js回调
     */
    private static void invokJSCallback(JsCallback jsCallback, boolean success,
            String error, JSONObject jsonData) {
        try {
            jsCallback.invoke(success, error, jsonData);
        } catch (JsCallback.JsCallbackException e) {
            e.printStackTrace();
        } finally {
            // Unregistering in finally drops the receiver after one result, even when the
            // JavaScript call throws.
            ReceiverHelper.unregister(AppUtil.getAppContext(), mReceiver);
        }
    }

    private static void registerPayReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(PAY_ACTION);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ReceiverHelper.register(AppUtil.getAppContext(), mReceiver, filter);
    }

    private static class PayResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(PAY_ACTION)) {
                // A broadcast without a resultCode extra is reported to the page as 10000.
                int resultCode = intent.getIntExtra("resultCode", 10000);
                try {
                    JSONObject reponseObj = new JSONObject();
                    reponseObj.put("resultCode", resultCode);
                    invokJSCallback(mCallback, reponseObj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
