/*
 * Builds the parameters for the "login.weibo" call, which is not marked auth, from a Weibo access
 * token and uid. getParam fills the inherited map, and the reply is read as
 * ACLoginRelationResponse.
 */
package com.jalnelix.android.lib.wdaccount.weibo.request;

import com.jalnelix.android.lib.wdaccount.core.api.ACThorApi;
import com.jalnelix.android.lib.wdaccount.core.request.ACAbsRequest;
import com.jalnelix.android.lib.wdaccount.core.response.ACAbsResponse;
import com.jalnelix.android.lib.wdaccount.core.response.ACLoginRelationResponse;

import java.util.HashMap;

@ACThorApi(apiName = "login.weibo")
public class ACWbLoginRequest extends ACAbsRequest {

    public String accessToken;
    public String uid;

    @Override
    public Class<? extends ACAbsResponse> getResponse() {
        return ACLoginRelationResponse.class;
    }

    @Override
    public HashMap<String, String> getParam() {
        param.put("accessToken", accessToken);
        param.put("uid", uid);
        // Both keys go into param first, so the map that super.getParam() returns already holds
        // them.
        return super.getParam();
    }
}
