package com.jalnelix.android.lib.wdaccount.core.request;

import com.jalnelix.android.lib.wdaccount.core.api.ACThorApi;
import com.jalnelix.android.lib.wdaccount.core.response.ACAbsResponse;
import com.jalnelix.android.lib.wdaccount.core.response.ACVoidResponse;

import java.util.HashMap;

/**
 * Asks the review status of a change of account info of a type.
 */
@ACThorApi(apiName = "query.info.status", auth = true)
public class ACStatusQueryRequest extends ACAbsRequest {

    public String type;

    @Override
    public Class<? extends ACAbsResponse> getResponse() {
        return ACVoidResponse.class;
    }

    @Override
    public HashMap<String, String> getParam() {
        param.put("type", type);
        return super.getParam();
    }
}
