package com.jalnelix.android.lib.wdaccount.core.request;

import com.jalnelix.android.lib.wdaccount.core.api.ACThorApi;
import com.jalnelix.android.lib.wdaccount.core.response.ACAbsResponse;
import com.jalnelix.android.lib.wdaccount.core.response.ACLoginRelationResponse;

import java.util.HashMap;

/**
 * Switches the session to another shop of the same user; the reply holds the new login.
 */
@ACThorApi(apiName = "login.switch", auth = true)
public class ACLoginSwitchRequest extends ACAbsRequest {

    public String targetShopId;

    @Override
    public Class<? extends ACAbsResponse> getResponse() {
        return ACLoginRelationResponse.class;
    }

    @Override
    public HashMap<String, String> getParam() {
        param.put("targetShopId", targetShopId);
        return super.getParam();
    }
}
