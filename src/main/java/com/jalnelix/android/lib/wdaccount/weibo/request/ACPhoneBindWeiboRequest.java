/*
 * Builds the parameters for the authenticated "bind.weibo" API call. getParam copies the Weibo
 * uid, access token and force flag into the inherited param map and returns that map. getResponse
 * names ACPhoneBindWeiboResponse as the type the reply is parsed into.
 */
package com.jalnelix.android.lib.wdaccount.weibo.request;

import com.jalnelix.android.lib.wdaccount.core.api.ACThorApi;
import com.jalnelix.android.lib.wdaccount.core.request.ACAbsRequest;
import com.jalnelix.android.lib.wdaccount.core.response.ACAbsResponse;
import com.jalnelix.android.lib.wdaccount.weibo.response.ACPhoneBindWeiboResponse;

import java.util.HashMap;

@ACThorApi(apiName = "bind.weibo", auth = true)
public class ACPhoneBindWeiboRequest extends ACAbsRequest {
    public String accessToken;
    public boolean force;
    public String weiboUid;

    @Override
    public Class<? extends ACAbsResponse> getResponse() {
        return ACPhoneBindWeiboResponse.class;
    }

    @Override
    public HashMap<String, String> getParam() {
        param.put("weiboUid", weiboUid);
        param.put("accessToken", accessToken);
        // The boolean is sent as the text "true" or "false".
        param.put("force", String.valueOf(force));
        return param;
    }
}
