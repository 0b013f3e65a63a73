/*
 * Declares the get.alipay.infostr call in the account-passport scope, marked auth = true, with no
 * fields of its own; getResponse names ACAlipayInfoResponse as the type the reply is read into.
 */
package com.jalnelix.android.lib.wdaccount.request;

import com.jalnelix.android.lib.wdaccount.core.api.ACThorApi;
import com.jalnelix.android.lib.wdaccount.core.request.ACAbsRequest;
import com.jalnelix.android.lib.wdaccount.core.response.ACAbsResponse;
import com.jalnelix.android.lib.wdaccount.response.ACAlipayInfoResponse;

@ACThorApi(scope = "account-passport", apiName = "get.alipay.infostr", auth = true)
public class ACAlipayInfoRequest extends ACAbsRequest {

    @Override
    public Class<? extends ACAbsResponse> getResponse() {
        return ACAlipayInfoResponse.class;
    }
}
