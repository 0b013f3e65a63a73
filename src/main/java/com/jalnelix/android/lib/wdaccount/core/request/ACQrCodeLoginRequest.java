package com.jalnelix.android.lib.wdaccount.core.request;

import com.jalnelix.android.lib.wdaccount.core.api.ACThorApi;
import com.jalnelix.android.lib.wdaccount.core.response.ACAbsResponse;
import com.jalnelix.android.lib.wdaccount.core.response.ACVoidResponse;

import java.util.HashMap;

/**
 * Confirms a QR-code login on another device with the scanned code.
 */
@ACThorApi(apiName = "login.qrcode", auth = true)
public class ACQrCodeLoginRequest extends ACAbsRequest {

    public String code;

    @Override
    public Class<? extends ACAbsResponse> getResponse() {
        return ACVoidResponse.class;
    }

    @Override
    public HashMap<String, String> getParam() {
        param.put("code", code);
        return super.getParam();
    }
}
