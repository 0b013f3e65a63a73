/*
 * Request for the bind.qq API, marked auth = true, which carries the QQ access token and a force
 * flag and is parsed into ACPhoneBindTxResponse.
 */
package com.jalnelix.android.lib.wdaccount.qq.request;

import com.jalnelix.android.lib.wdaccount.core.api.ACThorApi;
import com.jalnelix.android.lib.wdaccount.core.request.ACAbsRequest;
import com.jalnelix.android.lib.wdaccount.core.response.ACAbsResponse;
import com.jalnelix.android.lib.wdaccount.qq.response.ACPhoneBindTxResponse;

import java.util.HashMap;

@ACThorApi(apiName = "bind.qq", auth = true)
public class ACPhoneBindTxRequest extends ACAbsRequest {
    public String accessToken;
    public boolean force;


    @Override
    public Class<? extends ACAbsResponse> getResponse() {
        return ACPhoneBindTxResponse.class;
    }

    @Override
    public HashMap<String, String> getParam() {
        param.put("accessToken", accessToken);
        // force is sent as the text "true" or "false", and the inherited map is returned directly
        // after filling.
        param.put("force", String.valueOf(force));
        return param;
    }
}
