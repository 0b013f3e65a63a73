package com.qualator.lib.jsbridge.core;

import android.text.TextUtils;
import android.util.Log;

import com.qualator.lib.wdjsbridge.model.BridgeParam;
import com.qualator.lib.wdjsbridge.model.ParamData;
import com.qualator.lib.wdjsbridge.model.Status;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The bridge message format: kdbridge://android/?module=M&identifier=I&param=JSON&bridgeParam=JSON&callback=F,
 * each value URL-encoded. bridgeParam is {"action", "callbackID", "status"}; a message whose
 * identifier is "callback" carries H5's answer to a call made from this side.
 */
public final class Protocol {
    public static final String SCHEME = "kdbridge";
    public static final String RESULT_IDENTIFIER = "callback";
    public static final String ACTION_CALL = "call";
    private static final String[] KEYS = {"module", "identifier", "param", "bridgeParam", "callback"};

    private Protocol() {
    }

    public static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8").replace("+", "%20");
    }

    /**
     * Query values by name, decoded. A message that is not a URL yields an empty map.
     */
    static Map<String, String> query(String url) {
        Map<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(url)) {
            return map;
        }
        int start = url.indexOf('?');
        if (start < 0) {
            return map;
        }
        String query = url.substring(start + 1);
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (Exception e) {
                map.put(key, value);
            }
        }
        return map;
    }

    /**
     * Keys named in ignoreKeys are not read. A param or bridgeParam that is not JSON stays null.
     */
    public static ParamData parseParamData(String url, String... ignoreKeys) {
        List<String> ignored = ignoreKeys == null ? java.util.Collections.<String>emptyList() : Arrays.asList(ignoreKeys);
        Map<String, String> query = query(url);
        ParamData data = new ParamData();
        if (!ignored.contains("module")) {
            data.module = query.get("module");
        }
        if (!ignored.contains("identifier")) {
            data.identifier = query.get("identifier");
        }
        if (!ignored.contains("callback")) {
            data.callback = query.get("callback");
        }
        if (!ignored.contains("param")) {
            data.param = toJson(query.get("param"));
        }
        if (!ignored.contains("bridgeParam")) {
            JSONObject bridge = toJson(query.get("bridgeParam"));
            if (bridge != null) {
                BridgeParam bridgeParam = new BridgeParam();
                bridgeParam.action = bridge.optString("action", null);
                bridgeParam.callbackID = bridge.optString("callbackID", null);
                JSONObject status = bridge.optJSONObject("status");
                if (status != null) {
                    int code = status.optInt("status_code", 0);
                    bridgeParam.status = code == 0 ? Status.OK : statusOf(code, status.optString("status_reason"));
                }
                data.bridgeParam = bridgeParam;
            }
        }
        return data;
    }

    private static Status statusOf(int code, String reason) {
        for (Status status : Status.values()) {
            if (status.code() == code && status != Status.OTHER) {
                return status;
            }
        }
        return Status.OTHER.set(code, reason);
    }

    private static JSONObject toJson(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            Log.e(JSBridge.TAG, "not a JSON object: " + text);
            return null;
        }
    }

    /**
     * The scheme must be kdbridge and every key but the ignored ones present.
     */
    public static boolean isBridgeUrl(String url, String... ignoreKeys) {
        if (TextUtils.isEmpty(url) || !url.startsWith(SCHEME + "://")) {
            return false;
        }
        List<String> ignored = ignoreKeys == null ? java.util.Collections.<String>emptyList() : Arrays.asList(ignoreKeys);
        Map<String, String> query = query(url);
        for (String key : KEYS) {
            if (!ignored.contains(key) && !query.containsKey(key)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isResultData(String identifier) {
        return RESULT_IDENTIFIER.equals(identifier);
    }

    public static boolean isCallAction(String action) {
        return ACTION_CALL.equals(action);
    }

    public static boolean hasCallback(String callback) {
        return !TextUtils.isEmpty(callback) && !"0".equals(callback);
    }

    /**
     * Script that hands the answer to the page function named by callback.
     */
    public static String callbackScript(String callback, JSONObject answer) {
        return "javascript:" + callback + "(" + JSONObject.quote(answer.toString()) + ");";
    }
}
