package com.jalnelix.android.lib.wdaccount.core.request;

import com.jalnelix.android.lib.wdaccount.core.api.ACThorApi;
import com.jalnelix.android.lib.wdaccount.core.response.ACAbsResponse;
import com.jalnelix.android.lib.wdaccount.core.response.ACConfigResponse;

import java.util.HashMap;

/**
 * Fetches the login pages' server configuration.
 */
@ACThorApi(apiName = "load.config")
public class ACLoadConfigRequest extends ACAbsRequest {

    @Override
    public Class<? extends ACAbsResponse> getResponse() {
        return ACConfigResponse.class;
    }
}
