package com.jalnelix.android.lib.wdaccount.core.request;

import com.jalnelix.android.lib.wdaccount.core.api.ACThorApi;
import com.jalnelix.android.lib.wdaccount.core.response.ACAbsResponse;
import com.jalnelix.android.lib.wdaccount.core.response.ACLoginRelationResponse;

import java.util.HashMap;

/**
 * Registers a phone with its SMS code and a password; the reply logs the new user in.
 */
@ACThorApi(apiName = "register.phone")
public class ACRegisterRequest extends ACAbsRequest {

    public String code;
    public String phone;
    public String pwd;
    public String smsCode;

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
        return super.getParam();
    }
}
