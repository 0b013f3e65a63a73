/*
 * Bridges a JavaScript payment request to the native payment flow for the "UNISDKPayService"
 * identifier in the "service" module. `handle` stores the JS callback in a static field. For the
 * three SDK actions it hands the request to a new `PaymentPlugin`. Every other request registers a
 * shared local receiver for `PAY_ACTION` and routes to the payment page via `WDBRoute.pay`. When
 * that broadcast arrives, its "params" JSON goes to the stored callback's `onSuccess` and the
 * receiver is unregistered, so `handle` must run before the result is broadcast.
 */
package com.jalnelix.android.wdb.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.fenvolin.lib.utils.LocalBroadcastUitl;
import com.fenvolin.payment.jsplugin.PaymentPlugin;
import com.fenvolin.payment.util.FaceVerifyHelper;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.lib.wdjsbridge.annotation.JSBridgeInject;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.plugin.AbsPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

@JSBridgeInject
public class PaymentExtendPlugin extends AbsPlugin {
    public static final String PAY_ACTION = "action_sdk_pay_result";
    public static final String RESULT_CODE = "resultCode";
    public static final String RESULT_PARAMS = "params";
    private static final long serialVersionUID = -8933537993179480860L;
    /**
     * Static so the static receiver can reach it; each `handle` call overwrites it, so only the
     * latest request receives a payment result.
     */
    private static ICallback mCallback;
    private static PayResultReceiver mReceiver = new PayResultReceiver();

    public PaymentExtendPlugin(Context context) {
        super(context);
    }

    @Override
    public List<String> identifiers() {
        List<String> idList = new ArrayList<>();
        idList.add("UNISDKPayService");
        return idList;
    }

    @Override
    public void handle(String identifier, JSONObject param, ICallback callback) {
        mCallback = callback;

        // Delegation happens only when a nested "params" object carries one of the listed actions;
        // anything else takes the pay route.
        JSONObject params = param.optJSONObject("params");
        if (params != null) {
            String action = params.optString("action");
            // 直接调用sdk中的能力
            String[] actionList = {"getDeviceInfo", "getLocationEnable", "faceVerify"};
            if (Arrays.asList(actionList).contains(action)) {
                // Returning here skips receiver registration, so delegated actions are answered
                // only through `PaymentPlugin`.
                new PaymentPlugin(getContext(), null, new FaceVerifyHelper(getContext()), "", "", 0).handle(identifier, param, callback);
                return;
            }
        }

        registerPayReceiver(getContext());
        Bundle bundle = new Bundle();
        // `optString` yields the nested object as JSON text, or "" when absent, and passes it to
        // the route unchanged.
        bundle.putString(RESULT_PARAMS, param.optString(RESULT_PARAMS));
        WDBRoute.pay(getContext(), bundle);
    }

    private static void invokJSCallback(Context context, ICallback callback, JSONObject param) {
        invokJSCallback(context, callback, true, null, param);
    }

    private static void invokJSCallback(Context context, ICallback callback, boolean isSuccess, String msg, JSONObject param) {
        if (isSuccess) {
            callback.onSuccess(param);
        } else {
            callback.onFail(msg);
        }
        // Unregistering after any callback keeps one delivered result per registration.
        LocalBroadcastUitl.unregisterReceiver(context, mReceiver);
    }

    private static void registerPayReceiver(Context context) {
        // 注册支付结果广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PAY_ACTION);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // Clears a registration left by an earlier request that never got a result before
        // registering again.
        LocalBroadcastUitl.unregisterReceiver(context, mReceiver);
        LocalBroadcastUitl.registerReceiver(context, mReceiver, intentFilter);
    }

    @Override
    public String module() {
        return "service";
    }

    private static class PayResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (PAY_ACTION.equals(intent.getAction())) {
                String param = intent.getStringExtra(RESULT_PARAMS);
                try {
                    // A missing or non-JSON extra throws, is logged, and leaves the callback
                    // uncalled and the receiver registered.
                    invokJSCallback(context, mCallback, new JSONObject(param));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
