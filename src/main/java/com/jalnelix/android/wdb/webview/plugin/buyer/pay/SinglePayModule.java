/*
 * Older pay bridge, registered under "UNISDKPayService", that passes an opaque "params" string
 * both ways. handle stores the callback statically and registers a shared local-broadcast
 * receiver. It then opens the payment route with the page's params value. When a pay-result
 * broadcast arrives, the receiver parses that broadcast's "params" string extra as JSON, gives the
 * object to onSuccess and unregisters. It uses the same action string as PayPlugin.
 */
package com.jalnelix.android.wdb.webview.plugin.buyer.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.fenvolin.lib.utils.LocalBroadcastUitl;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.plugin.AbsPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@Deprecated
public class SinglePayModule extends AbsPlugin {
    /**
     * Holds the callback of the latest handle call, shared by all instances. A new call replaces
     * it.
     */
    private static ICallback mCallback = null;
    private static SinglePayResultReceiver mReceiver = new SinglePayResultReceiver();
    public static final String PAY_ACTION = "action_sdk_pay_result";
    public static final String RESULT_CODE = "resultCode";
    public static final String RESULT_PARAMS = "params";
    private static final long serialVersionUID = -8933537993179480860L;

    public SinglePayModule(Context context) {
        super(context);
    }



    @Override
    public List<String> identifiers() {
        List<String> ids = new ArrayList<String>();
        ids.add("UNISDKPayService");
        return ids;
    }

    @Override
    public void handle(String moduleName, JSONObject data, ICallback callback) {
        // The receiver is registered before the route starts, so a result sent during the payment
        // flow finds it in place.
        mCallback = callback;
        registerPayReceiver(getContext());
        Bundle extras = new Bundle();
        // optString turns a nested JSON object or number into its string form, so the payment
        // route always receives text.
        extras.putString(RESULT_PARAMS,data.optString(RESULT_PARAMS));
        WDBRoute.pay(getContext(),extras);
    }

    private static class SinglePayResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (PAY_ACTION.equals(action)) {
                // Despite the variable's name, this is the whole params text. For example, the
                // extra '{"code":0}' becomes the object {"code":0} for the page.
                String resultCode = intent.getStringExtra(RESULT_PARAMS);
                try {
                    JSONObject jsonObject = new JSONObject(resultCode);
                    invokJSCallback(context, mCallback, jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void invokJSCallback(Context context, ICallback callback, JSONObject jsonObject) {
        invokJSCallback(context, callback, true, null, jsonObject);
    }

    /**
     * The receiver calls this only with success true. Whichever branch runs, the receiver is
     * unregistered afterward.
     */
    private static void invokJSCallback(Context context, ICallback callback, boolean success, String errMsg, JSONObject jsonObject) {
        if (success) {
            callback.onSuccess(jsonObject);
        } else {
            callback.onFail(errMsg);
        }
        LocalBroadcastUitl.unregisterReceiver(context, mReceiver);
    }

    /**
     * The filter needs both PAY_ACTION and the default category to match.
     */
    private static void registerPayReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(PAY_ACTION);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastUitl.registerReceiver(context, mReceiver, filter);
    }

    @Override
    public String module() {
        return "service";
    }
}
