/*
 * Request for the login.qq API, with no auth flag, which sends the QQ access token and is parsed
 * into ACLoginRelationResponse.
 */
package com.jalnelix.android.lib.wdaccount.qq.request;

import com.jalnelix.android.lib.wdaccount.core.api.ACThorApi;
import com.jalnelix.android.lib.wdaccount.core.request.ACAbsRequest;
import com.jalnelix.android.lib.wdaccount.core.response.ACAbsResponse;
import com.jalnelix.android.lib.wdaccount.core.response.ACLoginRelationResponse;

import java.util.HashMap;

@ACThorApi(apiName = "login.qq")
public class ACTxLoginRequest extends ACAbsRequest {
    public String accessToken;


    @Override
    public Class<? extends ACAbsResponse> getResponse() {
        return ACLoginRelationResponse.class;
    }

    @Override
    public HashMap<String, String> getParam() {
        param.put("accessToken", accessToken);
        // After the token is added, the result comes from the superclass getParam rather than from
        // the map directly.
        return super.getParam();
    }
}
