/*
 * Defines the JSON messages exchanged with script for native invokes: buildInvokePayload writes
 * the outgoing request and parseResponse reads the reply into a Response. describeKeys gives a
 * short key summary for log lines. Logging goes through the reflective log helper, so the class
 * imports no Android types.
 */
package com.cocos.lib.jalnelix.jsb.jsbridge;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class NativeInvokeProtocol {
    private static final String TAG = "NativeInvokeProtocol";

    /**
     * Parsed reply: a null requestId means it cannot be matched; a non-null errorCode means
     * failure; otherwise result holds a non-null object.
     */
    public static final class Response {
        public String requestId;
        public String errorCode;
        public String errorMessage;
        public JSONObject result;

        public boolean isError() {
            return errorCode != null;
        }
    }

    private NativeInvokeProtocol() {
    }

    public static String buildInvokePayload(String identifier, String requestId, JSONObject params) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("identifier", identifier);
            payload.put("requestId", requestId);
            // Null params are sent as an empty object so the script side always sees an object.
            payload.put("params", params != null ? params : new JSONObject());
        } catch (JSONException e) {
            logE(TAG, "buildInvokePayload failed identifier=" + identifier + " requestId=" + requestId, e);
        }
        // Serialized even if a put failed, in which case the payload can lack keys.
        String raw = payload.toString();
        logI(TAG, "buildInvokePayload identifier=" + identifier
                + " requestId=" + requestId
                + " paramsKeys=" + describeKeys(params)
                + " payloadLength=" + raw.length());
        return raw;
    }

    /**
     * Stops at the first problem. Bad JSON or an empty requestId returns with every field null. An
     * error object fills errorCode and errorMessage and leaves result null. Otherwise result is
     * the result object, or an empty one.
     */
    public static Response parseResponse(String raw) {
        Response response = new Response();
        JSONObject envelope;
        try {
            envelope = new JSONObject(raw);
        } catch (JSONException e) {
            logE(TAG, "parseResponse invalid json payloadLength=" + (raw != null ? raw.length() : -1), e);
            return response;
        }

        String requestId = envelope.optString("requestId", "");
        if (requestId.isEmpty()) {
            logW(TAG, "parseResponse missing requestId envelopeKeys=" + describeKeys(envelope));
            return response;
        }
        response.requestId = requestId;

        JSONObject error = envelope.optJSONObject("error");
        if (error != null) {
            // An error object with no code still yields "" rather than null, so isError() stays
            // true.
            response.errorCode = error.optString("code", "");
            response.errorMessage = error.optString("message", "");
            logW(TAG, "parseResponse error requestId=" + requestId
                    + " code=" + response.errorCode
                    + " message=" + response.errorMessage);
            return response;
        }

        response.result = envelope.optJSONObject("result");
        if (response.result == null) {
            response.result = new JSONObject();
        }
        logI(TAG, "parseResponse success requestId=" + requestId
                + " resultKeys=" + describeKeys(response.result));
        return response;
    }

    /**
     * Lists at most 12 key names followed by the total count: null prints null, an empty object
     * prints []#0, and 14 keys print the first 12 names, then a comma, three dots and ]#14.
     */
    public static String describeKeys(JSONObject object) {
        if (object == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder("[");
        Iterator<String> keys = object.keys();
        int count = 0;
        while (keys.hasNext()) {
            if (count > 0) {
                builder.append(',');
            }
            // Checked after the comma is appended, so the output reads ",..." and the 13th key is
            // never taken from the iterator.
            if (count >= 12) {
                builder.append("...");
                break;
            }
            builder.append(keys.next());
            count++;
        }
        return builder.append("]#").append(object.length()).toString();
    }

    private static void logI(String tag, String message) {
        log("i", tag, message, null);
    }

    private static void logW(String tag, String message) {
        log("w", tag, message, null);
    }

    private static void logE(String tag, String message, Throwable throwable) {
        log("e", tag, message, throwable);
    }

    // Calls android.util.Log reflectively so the class also works where Android is absent
    private static void log(String method, String tag, String message, Throwable throwable) {
        // Any failure, including the class being absent, is swallowed so logging never affects
        // protocol handling.
        try {
            Class<?> logClass = Class.forName("android.util.Log");
            if (throwable == null) {
                logClass.getMethod(method, String.class, String.class).invoke(null, tag, message);
            } else {
                logClass.getMethod(method, String.class, String.class, Throwable.class)
                        .invoke(null, tag, message, throwable);
            }
        } catch (Throwable ignored) {
        }
    }
}
