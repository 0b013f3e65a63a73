package com.jalnelix.android.lib.wdaccount.core.request;

import com.jalnelix.android.lib.wdaccount.core.api.ACThorApi;
import com.jalnelix.android.lib.wdaccount.core.response.ACAbsResponse;
import com.jalnelix.android.lib.wdaccount.core.response.ACLoginExceptionResponse;

import java.util.HashMap;

/**
 * Asks which login ways the server holds back for this device, and the notice to show.
 */
@ACThorApi(apiName = "login.exception")
public class ACLoginExceptionRequest extends ACAbsRequest {

    @Override
    public Class<? extends ACAbsResponse> getResponse() {
        return ACLoginExceptionResponse.class;
    }
}
