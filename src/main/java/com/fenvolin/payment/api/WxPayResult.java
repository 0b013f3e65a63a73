/*
 * Deprecated, exported result that reports a payment code as JSON with "code" and "message" keys,
 * falling back to the superclass JSON if building it throws.
 */
package com.fenvolin.payment.api;

import android.content.Context;

import com.qualator.framework.annotation.Export;

import java.io.Serializable;

import org.json.JSONObject;

@Deprecated
@Export
public class WxPayResult extends WDPayJSONResult implements Serializable{

    public WxPayResult(Context context, int resultCode, String merchartNotifyUrl) {
        // Hands the notify URL to the superclass's three-argument constructor.
        super(context, resultCode, merchartNotifyUrl);
    }

    public WxPayResult(Context context, int resultCode) {
        // Passes the same superclass arguments as ThirdPartPayResult's two-argument constructor.
        super(context, 0, "", resultCode);
    }

    public static final int ERROR = -1;

    @Override
    protected JSONObject getResultJSON() {
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", resultCode);
            jsonObject.put("message", message);
            return jsonObject;
        }catch (Exception e){
            return super.getResultJSON();
        }
    }
}
