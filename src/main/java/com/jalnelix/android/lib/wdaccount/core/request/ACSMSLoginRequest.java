package com.jalnelix.android.lib.wdaccount.core.request;

import com.jalnelix.android.lib.wdaccount.core.api.ACThorApi;
import com.jalnelix.android.lib.wdaccount.core.response.ACAbsResponse;
import com.jalnelix.android.lib.wdaccount.core.response.ACLoginRelationResponse;

import java.util.HashMap;

/**
 * Login with zone code, phone and the SMS code sent to it.
 */
@ACThorApi(apiName = "login.sms")
public class ACSMSLoginRequest extends ACAbsRequest {

    public String code;
    public String phone;
    public String smsCode;

    @Override
    public Class<? extends ACAbsResponse> getResponse() {
        return ACLoginRelationResponse.class;
    }

    @Override
    public HashMap<String, String> getParam() {
        param.put("code", code);
        param.put("phone", phone);
        param.put("smsCode", smsCode);
        return super.getParam();
    }
}
