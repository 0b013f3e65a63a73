package com.fenvolin.payment.request;

import android.content.Context;

import com.fenvolin.payment.Protocol;
import com.fenvolin.payment.util.JsonUtils2;

import java.util.Map;

import org.json.JSONObject;

/**
 * Signed query whether the buyer may manage password-free payment (checkFreePwd.do).
 */
public class CheckFreePwdRequest extends BaseRequest {

    public CheckFreePwdRequest(Context context, Map<String, String> params, RequestCallbacks.RequestCallback<Object> callback) {
        super(context, params, callback);
    }

    @Override
    protected String getUrl() {
        return Protocol.HOST + "checkFreePwd.do";
    }

    @Override
    public Object parseResponse(JSONObject object) throws Exception {
        return JsonUtils2.getBoolean(object, "result");
    }
}
