package com.jalnelix.android.lib.wdaccount.core.request;

import com.jalnelix.android.lib.wdaccount.core.api.ACThorApi;
import com.jalnelix.android.lib.wdaccount.core.response.ACAbsResponse;
import com.jalnelix.android.lib.wdaccount.core.response.ACLoginRelationResponse;

import java.util.HashMap;

/**
 * Login of a sub-account (a shop's staff account) with its account name and password.
 */
@ACThorApi(apiName = "login.subaccount")
public class ACSubAccountLoginRequest extends ACAbsRequest {

    public String account;
    public String pwd;

    @Override
    public Class<? extends ACAbsResponse> getResponse() {
        return ACLoginRelationResponse.class;
    }

    @Override
    public HashMap<String, String> getParam() {
        param.put("account", account);
        param.put("pwd", pwd);
        return super.getParam();
    }
}
