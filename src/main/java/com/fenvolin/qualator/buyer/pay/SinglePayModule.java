/*
 * Works like the token payment module but forwards an opaque params string instead.
 * UNISDKPayService saves the JavaScript callback in a static field, registers a receiver for the
 * pay-result action and opens the router with params. The receiver parses the broadcast's params
 * extra as a JSON object and passes it to the callback, which then unregisters the receiver. It
 * listens for the same action string as PayModule, so one result broadcast reaches every receiver
 * of the two that is registered at that moment.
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

public class SinglePayModule implements IInject {
    private static final long serialVersionUID = -8933537993179480860L;

    private static JsCallback mCallback;
    private static SinglePayResultReceiver mReceiver = new SinglePayResultReceiver();

    public static void UNISDKPayService(WebView webView, JSONObject param,
                                  final JsCallback jsCallback) {
        mCallback = jsCallback;
        registerPayReceiver();
        Bundle extras = new Bundle();
        // optString gives an empty string when the page sends no params, so the routed screen
        // never gets a null value.
        String params = param.optString("params");
        extras.putString("params",params);

        Router.open(webView.getContext(),extras);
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
            // Runs whether or not the callback succeeded, so each registration handles one result.
            ReceiverHelper.unregister(AppUtil.getAppContext(), mReceiver);
        }
    }

    private static void registerPayReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_sdk_pay_result");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ReceiverHelper.register(AppUtil.getAppContext(), mReceiver, filter);
    }

    private static class SinglePayResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action_sdk_pay_result")) {
                String params = intent.getStringExtra("params");
                try {
                	// If params is missing or not valid JSON, the exception is caught below, the
                	// callback is not invoked and the receiver stays registered.
                	JSONObject reponseObj = new JSONObject(params);
                    invokJSCallback(mCallback, reponseObj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
