/*
 * Builds the JSON answer handed back to a WebView: a fixed status block plus a result block with
 * the code, the message and any added arguments. Callers set the code and message, add arguments,
 * then call toJSONObject.
 */
package com.fenvolin.payment.model;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * WebView返回值
 */
public class JSResult {
    private int code;
    private String msg;
    private Map<String, Object> args = new HashMap<String, Object>();

    public JSResult() {
    }

    public JSResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResultStatus(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public void addArgument(String key, Object value) {
        // Empty keys and null values are dropped, so passing null cannot remove an argument added
        // earlier.
        if (TextUtils.isEmpty(key) || value == null) {
            return;
        }
        args.put(key, value);
    }

    public void addArgumentArray(String key, Object... values) {
        if (values == null) {
            return;
        }
        // Stores the varargs array itself under the key, and an empty call stores an empty array;
        // unlike addArgument, the key is not checked for emptiness.
        args.put(key, values);
    }

    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject statusObj = new JSONObject();
            // The outer status always reports code 0 with an empty description; the caller's own
            // code goes only into the result block.
            statusObj.put("code", 0);
            statusObj.put("description", "");
            jsonObject.put("status", statusObj);

            JSONObject resultObj = new JSONObject();
            resultObj.put("code", code);
            resultObj.put("message", msg);
            // "data" appears only when at least one argument was added; with none, result carries
            // just code and message.
            if (args.size() > 0) {
                JSONObject argsObj = new JSONObject(args);
                resultObj.put("data", argsObj);
            }
            jsonObject.put("result", resultObj);
        } catch (Exception e) {
            // On any JSON failure the trace is printed and the partly filled object is still
            // returned.
            e.printStackTrace();
        }

        return jsonObject;
    }

}
