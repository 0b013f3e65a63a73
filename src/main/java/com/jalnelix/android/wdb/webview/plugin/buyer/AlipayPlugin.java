/*
 * Sends a page's openAlipay request to the SDK's AuthTask and returns the result to the page.
 * handle reads authInfoStr, and authorizationAlipay runs authV2 on a new worker thread. The result
 * map is wrapped in AlipayAuthResponse and sorted into success or failure. Both outcomes are
 * posted to the UI thread and sent back through the JS callback as JSON with result 0 or -1. Any
 * throwable from the SDK call is sent as an error instead.
 */
package com.jalnelix.android.wdb.webview.plugin.buyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.AuthTask;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.media.ugckit.view.WaitingDialogManager;
import com.jalnelix.android.lib.wdaccount.response.AlipayAuthResponse;
import com.qualator.lib.wdjsbridge.annotation.JSBridgeInject;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.plugin.AbsPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@JSBridgeInject
public class AlipayPlugin extends AbsPlugin {

    public AlipayPlugin(Context context) {
        super(context);
    }

    @Override
    public List<String> identifiers() {
        // Only one identifier is registered, so handle ignores any other name.
        List<String> identifiers = new ArrayList<>();
        identifiers.add("openAlipay");
        return identifiers;
    }

    @Override
    public void handle(String identifier, JSONObject paramsObject, ICallback jsCallback) {
        try {
            if ("openAlipay".equals(identifier)) {
                // getString throws JSONException when authInfoStr is missing. It is rethrown
                // unchecked below and never reaches the callback.
                String authInfoStr = paramsObject.getString("authInfoStr");
                authorizationAlipay(authInfoStr, jsCallback);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Returns at once; the outcome reaches the callback later from runAuthTask on the worker
     * thread. Both naming calls pass the same thread name.
     */
    public void authorizationAlipay(final String authInfoAliJson, final ICallback callback) {
        final Thread thread = ShadowThread.newThread(() -> runAuthTask(authInfoAliJson, callback),
                "\u200bcom.jalnelix.android.wdb.webview.plugin.buyer.AlipayPlugin");
        ShadowThread.setThreadName(thread, "\u200bcom.jalnelix.android.wdb.webview.plugin.buyer.AlipayPlugin").start();
    }

    private void runAuthTask(String authInfoAliJson, ICallback callback) {
        try {
            AuthTask authTask = new AuthTask(getActivity());
            Map<String, String> authResult = authTask.authV2(authInfoAliJson, true);
            AlipayAuthResponse response = new AlipayAuthResponse(authResult, true);
            // Success needs both values to match. For example, status "9000" with code "200" goes
            // to dispatchSuccess, while status "9000" with any other code, or a null code, goes to
            // dispatchFailure, because TextUtils.equals treats null as unequal to a non-null
            // string.
            if (TextUtils.equals(response.getResultStatus(), "9000") && TextUtils.equals(response.getResultCode(), "200")) {
                //授权信息验证通过
                dispatchSuccess(response, callback);
            } else {
                //失败
                dispatchFailure(response, callback);
                // Only this branch and the catch dismiss the waiting dialog; the success branch
                // here leaves it alone.
                WaitingDialogManager.dismiss();
            }
        } catch (Throwable e) {
            WaitingDialogManager.dismiss();
            // The error is posted through a Handler on the main looper, the same thread the
            // dispatch methods reach with runOnUiThread, so every callback is invoked on the main
            // thread.
            new Handler(Looper.getMainLooper()).post(() -> sendError(callback, e));
        }

    }

    private void dispatchSuccess(final AlipayAuthResponse alipayAuthResponse, final ICallback callback) {
        // Hops from the worker thread to the UI thread before touching the callback.
        getActivity().runOnUiThread(() -> sendSuccess(callback, alipayAuthResponse));
    }

    private static void sendSuccess(ICallback callback, AlipayAuthResponse alipayAuthResponse) {
        if (callback == null || alipayAuthResponse == null) {
            return;
        }
        // auth_code and code are added only when present, and result 0 marks success. The
        // JSONObject itself goes to onSuccess, while the failure paths pass a string to onFail.
        JSONObject callbackObject = new JSONObject();
        try {
            if (alipayAuthResponse.getAuthCode() != null) {
                callbackObject.put("auth_code", alipayAuthResponse.getAuthCode());
            }
            if (alipayAuthResponse.getResultCode() != null) {
                callbackObject.put("code", alipayAuthResponse.getResultCode());
            }
            callbackObject.put("result", 0);
            callback.onSuccess(callbackObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void dispatchFailure(final AlipayAuthResponse alipayAuthResponse, final ICallback callback) {
        getActivity().runOnUiThread(() -> sendFailure(callback, alipayAuthResponse));
    }

    private static void sendFailure(ICallback callback, AlipayAuthResponse alipayAuthResponse) {
        if (callback == null || alipayAuthResponse == null) {
            return;
        }
        JSONObject callbackObject = new JSONObject();
        try {
            // The failure payload uses the resultStatus, not the resultCode, as "code", so the
            // page sees the status that failed the check.
            if (alipayAuthResponse.getMessage() != null) {
                callbackObject.put("message", alipayAuthResponse.getMessage());
            }
            if (alipayAuthResponse.getResultStatus() != null) {
                callbackObject.put("code", alipayAuthResponse.getResultStatus());
            }
            callbackObject.put("result", -1);
            callback.onFail(callbackObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void sendError(ICallback callback, Throwable error) {
        if (callback == null) {
            return;
        }
        JSONObject callbackObject = new JSONObject();
        try {
            // A throwable with no message yields a payload holding only result -1.
            if (error.getMessage() != null) {
                callbackObject.put("message", error.getMessage());
            }
            callbackObject.put("result", -1);
            callback.onFail(callbackObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String module() {
        // Module name under which the bridge exposes openAlipay.
        return "WDJSBridge";
    }
}
