/*
 * Same web-page pay flow as PayModule, with its own static callback and receiver. It forwards a
 * single params string to the pay route. When the result broadcast arrives, it parses the params
 * extra as a JSON object and passes that object to the callback as a success, after which the
 * receiver is unregistered.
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

public class SinglePayModule implements IInject {
    private static final long serialVersionUID = -8933537993179480860L;

    private static JsCallback mCallback;
    private static SinglePayReceiver mReceiver = new SinglePayReceiver();

    public static void UNISDKPayService(WebView webView, JSONObject jsonObject, JsCallback jsCallback) {
        mCallback = jsCallback;

        registerPayReceiver();

        Bundle bundle = new Bundle();
        // A missing params key sends an empty string.
        bundle.putString("params", jsonObject.optString("params"));
        WDBRoute.pay(webView.getContext(), bundle);
    }


    private static void invokJSCallback(JsCallback jsCallback, JSONObject result) {

        invokJSCallback(jsCallback, true, null, result);
    }

    private static void invokJSCallback(JsCallback jsCallback, boolean isSuccess, String msg, JSONObject jsonResult) {

        try {
            jsCallback.invoke(isSuccess, msg, jsonResult);
        } catch (JsCallback.JsCallbackException e) {
            e.printStackTrace();
        } finally {
            LocalBroadcastUitl.unregisterReceiver(AppUtil.getAppContext(), mReceiver);
        }
    }

    /**
     * Uses PayModule's action string, so a single PAY_ACTION broadcast reaches both this receiver
     * and PayModule's receiver when both are registered.
     */
    private static void registerPayReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PayModule.PAY_ACTION);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastUitl.registerReceiver(AppUtil.getAppContext(), mReceiver, intentFilter);
    }

    private static class SinglePayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(PayModule.PAY_ACTION)){
                String params = intent.getStringExtra("params");
                try {
                    // If the params extra is missing or is not a JSON object, this constructor
                    // throws. The exception is only printed, and the callback is not called.
                    JSONObject jsonObject = new JSONObject(params);
                    SinglePayModule.invokJSCallback(SinglePayModule.mCallback, jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
