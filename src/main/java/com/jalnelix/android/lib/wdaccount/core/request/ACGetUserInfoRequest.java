package com.jalnelix.android.lib.wdaccount.core.request;

import com.jalnelix.android.lib.wdaccount.core.api.ACThorApi;
import com.jalnelix.android.lib.wdaccount.core.response.ACAbsResponse;
import com.jalnelix.android.lib.wdaccount.core.response.ACUserInfoResponse;

import java.util.HashMap;

/**
 * Fetches the signed-in user's profile.
 */
@ACThorApi(apiName = "get.user.info", auth = true)
public class ACGetUserInfoRequest extends ACAbsRequest {

    @Override
    public Class<? extends ACAbsResponse> getResponse() {
        return ACUserInfoResponse.class;
    }
}
