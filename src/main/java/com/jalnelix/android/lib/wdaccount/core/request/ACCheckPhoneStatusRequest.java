package com.jalnelix.android.lib.wdaccount.core.request;

import com.jalnelix.android.lib.wdaccount.core.api.ACThorApi;
import com.jalnelix.android.lib.wdaccount.core.response.ACAbsResponse;
import com.jalnelix.android.lib.wdaccount.core.response.ACCheckPhoneStatusResponse;

import java.util.HashMap;

/**
 * Asks whether a phone is already registered.
 */
@ACThorApi(apiName = "check.phone.status")
public class ACCheckPhoneStatusRequest extends ACAbsRequest {

    public String code;
    public String phone;

    @Override
    public Class<? extends ACAbsResponse> getResponse() {
        return ACCheckPhoneStatusResponse.class;
    }

    @Override
    public HashMap<String, String> getParam() {
        param.put("code", code);
        param.put("phone", phone);
        return super.getParam();
    }
}
