package com.jalnelix.android.lib.wdaccount.core.request;

import com.jalnelix.android.lib.wdaccount.core.api.ACThorApi;
import com.jalnelix.android.lib.wdaccount.core.response.ACAbsResponse;
import com.jalnelix.android.lib.wdaccount.core.response.ACPicCodeResponse;

import java.util.HashMap;

/**
 * Fetches a picture code (captcha) for a session.
 */
@ACThorApi(apiName = "get.pic.code")
public class ACPicCodeRequest extends ACAbsRequest {

    public String sessionId;

    @Override
    public Class<? extends ACAbsResponse> getResponse() {
        return ACPicCodeResponse.class;
    }

    @Override
    public HashMap<String, String> getParam() {
        param.put("sessionId", sessionId);
        return super.getParam();
    }
}
