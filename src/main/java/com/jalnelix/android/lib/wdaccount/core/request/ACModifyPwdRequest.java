package com.jalnelix.android.lib.wdaccount.core.request;

import com.jalnelix.android.lib.wdaccount.core.api.ACThorApi;
import com.jalnelix.android.lib.wdaccount.core.response.ACAbsResponse;
import com.jalnelix.android.lib.wdaccount.core.response.ACLoginRelationResponse;

import java.util.HashMap;

/**
 * Sets a new password for a phone, proven by its SMS code; with action "login" the reply logs in.
 */
@ACThorApi(apiName = "reset.password")
public class ACModifyPwdRequest extends ACAbsRequest {

    public String code;
    public String phone;
    public String pwd;
    public String smsCode;
    public String action;

    @Override
    public Class<? extends ACAbsResponse> getResponse() {
        return ACLoginRelationResponse.class;
    }

    @Override
    public HashMap<String, String> getParam() {
        param.put("code", code);
        param.put("phone", phone);
        param.put("pwd", pwd);
        param.put("smsCode", smsCode);
        param.put("action", action);
        return super.getParam();
    }
}
