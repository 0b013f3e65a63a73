/*
 * Reports a third-party payment result code, with an optional message, as a JSON object with
 * "code" and "message" keys.
 */
package com.fenvolin.payment.api;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

public class ThirdPartPayResult extends WDPayJSONResult{

    public ThirdPartPayResult(Context context, int resultCode) {
        super(context, 0, "", resultCode);
    }

    public ThirdPartPayResult(Context context, int resultCode, String message) {
        super(context, 0, "", resultCode);
        // A null or empty message keeps the inherited message value.
        if (!TextUtils.isEmpty(message)) {
            this.message = message;
        }
    }

    @Override
    protected JSONObject getResultJSON() {
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", resultCode);
            jsonObject.put("message", message);
            return jsonObject;
        }catch (Exception e){
            // If building the JSON throws, the superclass's result JSON is returned instead.
            return super.getResultJSON();
        }
    }
}
