package com.fenvolin.payment.request;

import android.content.Context;

import com.fenvolin.payment.Protocol;
import com.fenvolin.payment.util.JsonUtils2;

import java.util.Map;

import org.json.JSONObject;

/**
 * Signed check of the current pay password (checkOldPwd.do). A right password gives the token
 * that lets a new one be set; a wrong one the server's message.
 */
public class PasswordCheckRequest extends RequestCallbacks<PasswordCheckRequest.PasswordCheckResult> {

    public PasswordCheckRequest(Context context, Map<String, String> params, RequestCallback<? super PasswordCheckResult> callback) {
        super(context, params, callback);
    }

    @Override
    protected String getUrl() {
        return Protocol.HOST + "checkOldPwd.do";
    }

    @Override
    public PasswordCheckResult parseResponse(JSONObject object) throws Exception {
        JSONObject result = JsonUtils2.getJSONObject(object, "result");
        PasswordCheckResult checkResult = new PasswordCheckResult();
        checkResult.success = JsonUtils2.getBoolean(result, "success");
        checkResult.token = JsonUtils2.getString(result, "token");
        checkResult.message = JsonUtils2.getString(result, "message");
        return checkResult;
    }

    public static class PasswordCheckResult {
        public boolean success;
        public String token;
        public String message;
    }
}
