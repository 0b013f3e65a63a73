/*
 * Lists the result codes of bridge calls, each with a reason text, and renders a code as a JSON
 * object with status_code and status_reason keys.
 */
package com.qualator.lib.wdjsbridge.model;

import android.util.Log;

import org.json.JSONObject;

public enum Status {
    OK(0, ""),
    SCHEME_ILLEGAL(-1, "scheme is illegal, must be 'kdbridge'."),
    PARAM_MISSING(-2, "param missing, must contain 'module', 'identifier', 'param', 'bridgeParam'."),
    ACTION_UNKNOWN(-3, "unknown action, must be 'call'."),
    INVOKE_ERROR(-4, "invoke action, 'sessionID' or 'fetchMethod' missing."),
    UNSUPPORTED_FEATURE(-5, "'module' or 'identifier' is unsupported."),
    /**
     * OTHER starts with code 0 and an empty reason, the same values as OK, and gets its own values
     * only through set.
     */
    OTHER(0, "");

    private int statusCode;

    private String statusReason;

    Status(int statusCode, String statusReason) {
        this.statusCode = statusCode;
        this.statusReason = statusReason;
    }

    /**
     * Changes the code and reason on the enum constant itself, which is one shared instance, so
     * every later user of that constant sees the new values until set is called again.
     */
    public Status set(int statusCode, String statusReason) {
        this.statusCode = statusCode;
        this.statusReason = statusReason;
        return this;
    }

    public int code() {
        return statusCode;
    }

    public String reason() {
        return statusReason;
    }

    public JSONObject toJson() {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("status_code", statusCode);
            jObj.put("status_reason", statusReason == null ? "" : statusReason);
        } catch (Exception e) {
            Log.e("JSBridge", "Status toJson() exception", e);
        }
        return jObj;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
