package com.jalnelix.android.wdb.webview.ad;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers to ad page actions: {"code": 0, "data": ...} on success.
 */
public class AdJsBridgeResult {
    public static final int CODE_SUCCESS = 0;

    public static JSONObject buildSuccessJson(Object data) {
        JSONObject result = new JSONObject();
        try {
            result.put("code", CODE_SUCCESS);
            result.put("data", data == null ? "" : data);
        } catch (JSONException ignored) {
        }
        return result;
    }
}
