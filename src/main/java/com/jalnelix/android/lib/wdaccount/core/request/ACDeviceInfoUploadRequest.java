package com.jalnelix.android.lib.wdaccount.core.request;

import com.jalnelix.android.lib.wdaccount.core.api.ACThorApi;
import com.jalnelix.android.lib.wdaccount.core.response.ACAbsResponse;
import com.jalnelix.android.lib.wdaccount.core.response.ACVoidResponse;

import java.util.HashMap;

/**
 * Reports this device's status.
 */
@ACThorApi(apiName = "upload.device.status", auth = true)
public class ACDeviceInfoUploadRequest extends ACAbsRequest {

    public String status;

    @Override
    public Class<? extends ACAbsResponse> getResponse() {
        return ACVoidResponse.class;
    }

    @Override
    public HashMap<String, String> getParam() {
        param.put("status", status);
        return super.getParam();
    }
}
