package com.fenvolin.payment.api;

import android.content.Context;

import org.json.JSONObject;

/**
 * A pay result that hands itself to the caller as JSON text; subclasses give their own JSON.
 */
public class WDPayJSONResult extends WDPayResult {

    public WDPayJSONResult(Context context, int resultCode, String message) {
        super(context, resultCode, message);
    }

    /**
     * The message is the one that goes with the result code; a non-zero error code is kept as
     * text.
     */
    public WDPayJSONResult(Context context, int errorCode, String notifyUrl, int resultCode) {
        super(context, resultCode, notifyUrl);
        if (errorCode != 0) {
            this.errorCode = String.valueOf(errorCode);
        }
    }

    /**
     * The result as {resultCode, errorCode, message, extra}.
     */
    protected JSONObject getResultJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("resultCode", resultCode);
            jsonObject.put("errorCode", errorCode);
            jsonObject.put("message", message);
            jsonObject.put("extra", extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public String toJsonString() {
        return getResultJSON().toString();
    }
}
