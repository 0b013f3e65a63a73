/*
 * Answers two bridge actions with identifiers read from WDUT: getSuid returns an object with suid,
 * and getCuid returns one with cuid. Each call reads the current value through a synchronous
 * getter; the plugin keeps no state and caches nothing. Unlike the Context-based plugins here, it
 * implements IPlugin directly.
 */
package com.jalnelix.android.wdb.webview.plugin.common;

import android.text.TextUtils;

import com.jalnelix.android.lib.ut.WDUT;
import com.qualator.lib.wdjsbridge.annotation.JSBridgeInject;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.interfaces.IPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exposes the current WDUT SUID/CUID to JS via "getSuid" / "getCuid".
 */
@JSBridgeInject
public class UserIdPlugin implements IPlugin {

    @Override
    public List<String> identifiers() {
        List<String> identifiers = new ArrayList<>();
        identifiers.add("getSuid");
        identifiers.add("getCuid");
        return identifiers;
    }

    @Override
    public void handle(String action, JSONObject params, ICallback callback) {
        // Other action names get no reply.
        if ("getSuid".equals(action)) {
            sendSuid(callback);
        } else if ("getCuid".equals(action)) {
            sendCuid(callback);
        }
    }

    /** Reads the current SUID and emits {suid} when non-empty. */
    private void sendSuid(ICallback callback) {
        String suid = readSuid();
        // The result object is built before the check but only sent when an id was read.
        JSONObject result = new JSONObject();
        if (!TextUtils.isEmpty(suid)) {
            try {
                result.put("suid", suid);
                callback.onSuccess(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /** Reads the current CUID and emits {cuid} when non-empty. */
    private void sendCuid(ICallback callback) {
        String cuid = readCuid();
        JSONObject result = new JSONObject();
        if (!TextUtils.isEmpty(cuid)) {
            try {
                result.put("cuid", cuid);
                callback.onSuccess(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private String readCuid() {
        // Both readers call the synchronous WDUT getters, so the value is read on whatever thread
        // handle runs on.
        return WDUT.getCUIDSync();
    }

    private String readSuid() {
        return WDUT.getSUIDSync();
    }

    @Override
    public String module() {
        return "WDJSBridge";
    }
}
