package com.jalnelix.android.lib.wdaccount.core.request;

import com.jalnelix.android.lib.wdaccount.core.api.ACThorApi;
import com.jalnelix.android.lib.wdaccount.core.response.ACAbsResponse;
import com.jalnelix.android.lib.wdaccount.core.response.ACVoidResponse;

import java.util.HashMap;

/**
 * Asks for an SMS code for a phone, for a scene (register, bind, recover password).
 */
@ACThorApi(apiName = "send.sms.code")
public class ACSMSCodeRequest extends ACAbsRequest {

    public String code;
    public String phone;
    public String scene;
    public String action;
    public String captchaSession;
    public String captchaAnswer;
    public String slideImageAppId;
    public String slideTicket;
    public String slideRandStr;

    @Override
    public Class<? extends ACAbsResponse> getResponse() {
        return ACVoidResponse.class;
    }

    @Override
    public HashMap<String, String> getParam() {
        param.put("code", code);
        param.put("phone", phone);
        param.put("scene", scene);
        param.put("action", action);
        param.put("captchaSession", captchaSession);
        param.put("captchaAnswer", captchaAnswer);
        param.put("slideImageAppId", slideImageAppId);
        param.put("slideTicket", slideTicket);
        param.put("slideRandStr", slideRandStr);
        return super.getParam();
    }
}
