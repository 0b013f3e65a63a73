/*
 * Opens the native QR scanner for two JS identifiers and returns the scanned text. handle stores
 * the callback and identifier, then starts the scanner with REQUEST_QR_CODE. onActivityResult
 * reads "qr_code_result" and answers under the key "result" for QRCode or "data" for scanCode. A
 * non-OK result, a missing Intent or empty text sends no answer.
 */
package com.jalnelix.android.wdb.webview.plugin.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.webview.plugin.BaseActivityPlugin;
import com.qualator.lib.wdjsbridge.annotation.JSBridgeInject;
import com.qualator.lib.wdjsbridge.interfaces.IActivityPlugin;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * - QRCode 扫描二维码
 */
@JSBridgeInject
public class QrCodePlugin extends BaseActivityPlugin implements IActivityPlugin {

    /**
     * Overwritten by each handle call together with action, so a newer scan request replaces the
     * one still waiting for a result.
     */
    private ICallback callback;

    private String action;

    public static final int REQUEST_QR_CODE = 5001;

    public QrCodePlugin(Context context) {
        super(context);
    }

    @Override
    public List<String> identifiers() {
        List<String> ids = new ArrayList<>();
        ids.add("QRCode");
        ids.add("scanCode");
        return ids;
    }

    @Override
    public void handle(String identifier, JSONObject data, ICallback callback) {
        this.callback = callback;
        this.action = identifier;
        // The request data is ignored; both identifiers open the same scanner.
        WDBRoute.qrCode(getContext(), REQUEST_QR_CODE);
    }

    /**
     * Exceptions while building or sending the JSON are only printed; no onFail is sent.
     */
    private void invokeResult(String result) {
        if (callback == null) return;
        try {
            JSONObject json = new JSONObject();
            json.put("result", result);
            callback.onSuccess(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void invokeData(String data) {
        if (callback == null) return;
        try {
            JSONObject json = new JSONObject();
            json.put("data", data);
            callback.onSuccess(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_QR_CODE) {
            if (data == null) return;
            String result = data.getStringExtra("qr_code_result");
            if (TextUtils.isEmpty(result)) return;
            if ("QRCode".equals(action)) {
                invokeResult(result);
            } else if ("scanCode".equals(action)) {
                invokeData(result);
            }
        }
    }

    @Override
    public String module() {
        return "WDJSBridge";
    }
}
