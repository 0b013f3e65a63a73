package com.jalnelix.android.lib.wdaccount.core.request;

import com.jalnelix.android.lib.wdaccount.core.api.ACThorApi;
import com.jalnelix.android.lib.wdaccount.core.response.ACAbsResponse;
import com.jalnelix.android.lib.wdaccount.core.response.ACVoidResponse;

import java.util.HashMap;

/**
 * Lists the devices online for the account, up to a time.
 */
@ACThorApi(apiName = "get.device.online", auth = true)
public class ACDeviceOnlineInfoRequest extends ACAbsRequest {

    public String maxTime;

    @Override
    public Class<? extends ACAbsResponse> getResponse() {
        return ACVoidResponse.class;
    }

    @Override
    public HashMap<String, String> getParam() {
        param.put("maxTime", maxTime);
        return super.getParam();
    }
}
