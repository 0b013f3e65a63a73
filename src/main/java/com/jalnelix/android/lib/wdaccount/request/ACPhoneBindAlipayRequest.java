/*
 * Carries the four inputs of the bind.alipay call in the account-passport scope, marked auth =
 * true. getParam copies them as strings into the param map inherited from ACAbsRequest, and
 * getResponse names ACPhoneBindAlipayResponse as the reply type.
 */
package com.jalnelix.android.lib.wdaccount.request;

import com.jalnelix.android.lib.wdaccount.core.api.ACThorApi;
import com.jalnelix.android.lib.wdaccount.core.request.ACAbsRequest;
import com.jalnelix.android.lib.wdaccount.core.response.ACAbsResponse;
import com.jalnelix.android.lib.wdaccount.response.ACPhoneBindAlipayResponse;

import java.util.HashMap;

@ACThorApi(scope = "account-passport", apiName = "bind.alipay", auth = true)
public class ACPhoneBindAlipayRequest extends ACAbsRequest {

    /**
     * 支付宝授权码，用于绑定支付宝
     */
    public String authCode;
    /**
     * 是否强制绑定
     */
    public boolean force;
    /**
     * 是否需要实名认证验证
     */
    public boolean needRealNameVerify = false;
    /**
     * 验证ID
     */
    public String verifyId;

    @Override
    public Class<? extends ACAbsResponse> getResponse() {
        return ACPhoneBindAlipayResponse.class;
    }

    @Override
    public HashMap<String, String> getParam() {
        // Each call rewrites the same four keys in the inherited map. The booleans become "true"
        // or "false" through String.valueOf, while authCode and verifyId go in as they stand, so
        // an unset one is stored as null.
        param.put("authCode",authCode);
        param.put("force",String.valueOf(force));
        param.put("needRealNameVerify",String.valueOf(needRealNameVerify));
        param.put("verifyId",verifyId);
        return param;
    }
}
