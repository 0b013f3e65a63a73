package com.fenvolin.payment.request;

import android.content.Context;

import com.fenvolin.payment.Protocol;
import com.fenvolin.payment.util.JsonUtils2;

import java.util.Map;

import org.json.JSONObject;

/**
 * Signed switch of password-free payment (modifyPwdFree.do): "type" 1 turns it on with the
 * password check's ticket and the amount, 2 turns it off. The answer is the state the server kept.
 */
public class EnablePwdFreeRequest extends RequestCallbacks<EnablePwdFreeRequest.PasswordFreeResult> {

    public EnablePwdFreeRequest(Context context, Map<String, String> params, RequestCallback<? super PasswordFreeResult> callback) {
        super(context, params, callback);
    }

    @Override
    protected String getUrl() {
        return Protocol.HOST + "modifyPwdFree.do";
    }

    @Override
    public PasswordFreeResult parseResponse(JSONObject object) throws Exception {
        JSONObject result = JsonUtils2.getJSONObject(object, "result");
        PasswordFreeResult freeResult = new PasswordFreeResult();
        freeResult.enabled = JsonUtils2.getBoolean(result, "enablePwdFree");
        freeResult.money = JsonUtils2.getInt(result, "pwdFreeMoney");
        freeResult.desc = JsonUtils2.getString(result, "freePwdDesc");
        freeResult.enablePwdFree = freeResult.enabled;
        freeResult.pwdFreeMoney = freeResult.money;
        return freeResult;
    }

    /** The screens read the state as enabled/money or enablePwdFree/pwdFreeMoney. */
    public static class PasswordFreeResult {
        public boolean enabled;
        public int money;
        public String desc;
        public boolean enablePwdFree;
        public int pwdFreeMoney;
    }
}
