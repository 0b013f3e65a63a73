package com.jalnelix.android.lib.wdaccount.core.request;

import com.jalnelix.android.lib.wdaccount.core.api.ACThorApi;
import com.jalnelix.android.lib.wdaccount.core.response.ACAbsResponse;
import com.jalnelix.android.lib.wdaccount.core.response.ACLoginRelationResponse;

import java.util.HashMap;

/**
 * Binds a phone (with its SMS code) to the WeChat login of a session; the reply logs in, or
 * offers a change of binding when the phone already has another WeChat.
 */
@ACThorApi(apiName = "wechat.bind.phone")
public class ACWxBindRequest extends ACAbsRequest {

    public String code;
    public String phone;
    public String smsCode;
    public String session;
    public String uid;
    public String loginToken;
    public String changeBindSessionId;
    public String changeBindOPType;
    public boolean triggerChangeBind;

    @Override
    public Class<? extends ACAbsResponse> getResponse() {
        return ACLoginRelationResponse.class;
    }

    @Override
    public HashMap<String, String> getParam() {
        param.put("code", code);
        param.put("phone", phone);
        param.put("smsCode", smsCode);
        param.put("session", session);
        param.put("uid", uid);
        param.put("loginToken", loginToken);
        param.put("changeBindSessionId", changeBindSessionId);
        param.put("changeBindOPType", changeBindOPType);
        param.put("triggerChangeBind", String.valueOf(triggerChangeBind));
        return super.getParam();
    }
}
