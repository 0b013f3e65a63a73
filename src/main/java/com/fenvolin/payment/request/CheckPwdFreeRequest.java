package com.fenvolin.payment.request;

import android.content.Context;

import com.fenvolin.payment.Protocol;
import com.fenvolin.payment.util.JsonUtils2;

import java.util.Map;

import org.json.JSONObject;

/**
 * Signed note that the buyer closed the password-free offer (checkPwdFree.do); the answer is
 * whether the server took it.
 */
public class CheckPwdFreeRequest extends RequestCallbacks<Boolean> {

    public CheckPwdFreeRequest(Context context, Map<String, String> params, RequestCallback<? super Boolean> callback) {
        super(context, params, callback);
    }

    @Override
    protected String getUrl() {
        return Protocol.HOST + "checkPwdFree.do";
    }

    @Override
    public Boolean parseResponse(JSONObject object) throws Exception {
        return JsonUtils2.getBoolean(object, "result");
    }
}
