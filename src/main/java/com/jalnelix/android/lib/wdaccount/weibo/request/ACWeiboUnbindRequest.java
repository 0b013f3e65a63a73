/*
 * Describes the authenticated "unbind.weibo" API call. It adds no parameters of its own and
 * overrides only the response type, so the reply is read as ACVoidResponse.
 */
package com.jalnelix.android.lib.wdaccount.weibo.request;

import com.jalnelix.android.lib.wdaccount.core.api.ACThorApi;
import com.jalnelix.android.lib.wdaccount.core.request.ACAbsRequest;
import com.jalnelix.android.lib.wdaccount.core.response.ACAbsResponse;
import com.jalnelix.android.lib.wdaccount.core.response.ACVoidResponse;

@ACThorApi(apiName = "unbind.weibo", auth = true)
public class ACWeiboUnbindRequest extends ACAbsRequest {

    @Override
    public Class<? extends ACAbsResponse> getResponse() {
        return ACVoidResponse.class;
    }
}
