/*
 * Builds the authenticated "bind.wechat" call that links a WeChat authorization code to the
 * signed-in account, with replies mapped to ACPhoneBindWxResponse.
 */
package com.jalnelix.android.lib.wdaccount.core.request;

import com.jalnelix.android.lib.wdaccount.core.ACCoreConfig;
import com.jalnelix.android.lib.wdaccount.core.api.ACThorApi;
import com.jalnelix.android.lib.wdaccount.core.response.ACAbsResponse;
import com.jalnelix.android.lib.wdaccount.core.response.ACPhoneBindWxResponse;

import java.util.HashMap;

@ACThorApi(apiName = "bind.wechat", auth = true)
public class ACPhoneBindWxRequest extends ACAbsRequest {

    public String code;
    public boolean force;

    @Override
    public Class<? extends ACAbsResponse> getResponse() {
        return ACPhoneBindWxResponse.class;
    }

    @Override
    public HashMap<String, String> getParam() {
        param.put("code", code);
        // A null config value leaves "force" out of the request; otherwise either flag forces
        // binding, so force false with config true sends "true".
        if (ACCoreConfig.getInstance().needForceBindWeChat() != null) {
            param.put("force", String.valueOf(force || ACCoreConfig.getInstance().needForceBindWeChat()));
        }
        return param;
    }

}
