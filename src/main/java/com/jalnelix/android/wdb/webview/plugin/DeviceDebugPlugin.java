/*
 * Exposes four JS-bridge calls under the WDJSBridge module for device debugging: a latency check,
 * a native alert, the device ID and basic app info. handle commits a trace event for every call
 * and then dispatches by identifier. reportLossTime reuses showAlert to display its measurement
 * and to answer the callback, and both ID calls read the ID through getCuid. Each handler replies
 * through the given callback with a JSON object.
 */
package com.jalnelix.android.wdb.webview.plugin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.fenvolin.Globals;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.wdb.webview.R;
import com.qualator.lib.wdjsbridge.annotation.JSBridgeInject;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * android 测试插件
 */
@JSBridgeInject
@Deprecated
public class DeviceDebugPlugin extends BaseActivityPlugin {

    public DeviceDebugPlugin(Context context) {
        super(context);
    }

    @Override
    public List<String> identifiers() {
        // Each name here has a matching string branch in handle, so adding a call needs both.
        List<String> funcList = new ArrayList<>();
        funcList.add("testLossTime");
        funcList.add("alert");
        funcList.add("getDeviceId");
        funcList.add("getDeviceInfo");
        return funcList;
    }

    @Override
    public String module() {
        return "WDJSBridge";
    }

    @Override
    public void handle(String identify, JSONObject arg, ICallback callback) {
        // The trace event is committed for every call, including identifiers that match no branch
        // below, with the identifier as its first argument.
        TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder();
        builder.setEventId(3507);
        builder.setArg1(identify);
        WDUT.commitEvent(builder);
        if ("testLossTime".equals(identify)){
            reportLossTime(arg, callback);
        } else if ("alert".equals(identify)){
            showAlert(arg, callback);
        } else if ("getDeviceId".equals(identify)){
            getDeviceId(arg, callback);
        } else if ("getDeviceInfo".equals(identify)){
            getDeviceInfo(arg, callback);
        }
    }

    //js可调用的测试时间函数
    private void reportLossTime(JSONObject params, ICallback callback) {
        // optLong yields 0 when timeStamp is missing, so the shown value is then the raw current
        // epoch time; with a timeStamp 1000 ms before now it shows 1000.
        long sendTime = params.optLong("timeStamp");
        long lossTime = System.currentTimeMillis() - sendTime;
        try {
            JSONObject alert = new JSONObject();
            alert.put("title", "coseTime");
            // The elapsed milliseconds are sent as a string message, and the callback is answered
            // by showAlert rather than here.
            alert.put("message", "" + lossTime);
            showAlert(alert, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showAlert(JSONObject params, ICallback callback) {

        // getActivity comes from BaseActivityPlugin, so the dialog can attach to the app's top
        // activity when the plugin has no activity of its own.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String title = null;
        try {
            title = params.getString("title");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A missing title leaves title null after the caught exception; that and an empty title
        // both fall back to the localized system-message string. A missing message just leaves the
        // dialog without body text.
        if (TextUtils.isEmpty(title)){
            title = getContext().getString(R.string.dialog_title_system_msg);
        }
        builder.setTitle(title);
        String message = null;
        try {
            message = params.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.create();

        builder.show();
        // The callback reports result true as soon as the dialog is shown, without waiting for the
        // OK button; a null callback skips the reply.
        if (callback != null){
            try {
                JSONObject data = new JSONObject();
                data.put("result", true);
                callback.onSuccess(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An empty ID yields an empty object rather than a failure; unlike showAlert, the callback
     * here must not be null.
     */
    public void getDeviceId(JSONObject args, ICallback callback) {
        String deviceId = getCuid(Globals.getApplication());
        JSONObject data = new JSONObject();
        if (!TextUtils.isEmpty(deviceId)) {
            try {
                data.put("deviceId", deviceId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        callback.onSuccess(data);
    }

    private void getDeviceInfo(JSONObject args, ICallback callback){
        String appName = Globals.getAppName();
        String versionName = Globals.getVersionName();
        String deviceId = getCuid(Globals.getApplication());
        try {
            JSONObject object = new JSONObject();
            // Empty values are written as the literal string null, so the JS side always receives
            // all three keys.
            object.put("appName", TextUtils.isEmpty(appName) ? "null"  : appName);
            object.put("appVersion", TextUtils.isEmpty(versionName) ? "null" : versionName);
            object.put("deviceId", TextUtils.isEmpty(deviceId) ? "null" : deviceId);
            callback.onSuccess(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the CUID that WDUT provides synchronously.
     */
    private static String getCuid(Context context) {
        return WDUT.getCUIDSync();
    }
}
