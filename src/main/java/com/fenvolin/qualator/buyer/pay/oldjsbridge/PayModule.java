/*
 * Handles a pay call from a web page. pay stores the page's callback in a static field, registers
 * a shared static receiver for PAY_ACTION broadcasts, and opens the pay route with the token and
 * ct values from the call. When a matching broadcast arrives, the receiver wraps its resultCode in
 * a JSON object, passes it to the stored callback as a success, and the receiver is then
 * unregistered. Because the callback is static, a second pay call made before the result arrives
 * replaces the first callback.
 */
package com.fenvolin.qualator.buyer.pay.oldjsbridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.webkit.WebView;

import com.fenvolin.jsbridge.IInject;
import com.fenvolin.jsbridge.JsCallback;
import com.fenvolin.lib.utils.LocalBroadcastUitl;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.jalnelix.android.wdb.route.WDBRoute;

import org.json.JSONObject;

public class PayModule implements IInject {

    private static final long serialVersionUID = 3962416602527745545L;
    /**
     * Holds only the latest caller's callback, which the receiver reads when the result arrives.
     */
    private static JsCallback mCallback;

    private static PayReceiver mReceiver = new PayReceiver();
    public static final String PAY_ACTION = "action_sdk_pay_result";


    public static void pay(WebView webView, JSONObject jsonObject, JsCallback jsCallback) {
        mCallback = jsCallback;

        // Registered before the route is opened, so a result broadcast sent once the pay flow
        // finishes can be received.
        registerPayReceiver();

        // optString returns an empty string for a missing key, so the route still opens without a
        // token.
        String token = jsonObject.optString("token");
        String ct = jsonObject.optString("ct");

        Bundle bundle = new Bundle();
        bundle.putString("token", token);
        bundle.putString("ct", ct);
        WDBRoute.pay(webView.getContext(), bundle);
    }

    private static void invokJSCallback(JsCallback jsCallback, JSONObject result) {

        // Short form that always reports success with no message.
        invokJSCallback(jsCallback, true, null, result);
    }

    private static void invokJSCallback(JsCallback jsCallback, boolean isSuccess, String msg, JSONObject jsonResult) {

        try {
            jsCallback.invoke(isSuccess, msg, jsonResult);
        } catch (JsCallback.JsCallbackException e) {
            e.printStackTrace();
        } finally {
            // Unregistering runs in finally, so it also happens when invoke throws.
            LocalBroadcastUitl.unregisterReceiver(AppUtil.getAppContext(), mReceiver);
        }
    }

    private static void registerPayReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PAY_ACTION);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastUitl.registerReceiver(AppUtil.getAppContext(), mReceiver, intentFilter);
    }

    private static class PayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(PAY_ACTION)){
                // A broadcast with no resultCode extra yields 10000 here.
                int resultCode = intent.getIntExtra("resultCode", 10000);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("resultCode", resultCode);
                    PayModule.invokJSCallback(PayModule.mCallback, jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
