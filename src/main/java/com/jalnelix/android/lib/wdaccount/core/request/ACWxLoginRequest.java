package com.jalnelix.android.lib.wdaccount.core.request;

import com.jalnelix.android.lib.wdaccount.core.api.ACThorApi;
import com.jalnelix.android.lib.wdaccount.core.response.ACAbsResponse;
import com.jalnelix.android.lib.wdaccount.core.response.ACLoginRelationResponse;

import java.util.HashMap;

/**
 * Login with a WeChat authorisation code.
 */
@ACThorApi(apiName = "login.wechat")
public class ACWxLoginRequest extends ACAbsRequest {

    public String vCode;

    @Override
    public Class<? extends ACAbsResponse> getResponse() {
        return ACLoginRelationResponse.class;
    }

    @Override
    public HashMap<String, String> getParam() {
        param.put("vCode", vCode);
        return super.getParam();
    }
}
