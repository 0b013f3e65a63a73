package com.fenvolin.payment.request;

import android.content.Context;

import com.fenvolin.payment.Protocol;
import com.fenvolin.payment.model.PayResultInfo;
import com.fenvolin.payment.util.JsonUtils2;

import java.util.Map;

import org.json.JSONObject;

/**
 * Signed request to sendSmsCode.do: the bank sends the buyer a verification code for a card
 * payment. The answer's pay result carries the notify token that the code is submitted with.
 */
public class SendSmsCodeRequest extends RequestCallbacks<SendSmsCodeRequest.SendSmsCodeResult> {

    public SendSmsCodeRequest(Context context, Map<String, String> params, RequestCallback<? super SendSmsCodeResult> callback) {
        super(context, params, callback);
    }

    @Override
    protected String getUrl() {
        return Protocol.HOST + "sendSmsCode.do";
    }

    @Override
    public SendSmsCodeResult parseResponse(JSONObject object) throws Exception {
        SendSmsCodeResult result = new SendSmsCodeResult();
        result.payResultInfo = PayPasswordRequest.parsePayResult(JsonUtils2.getJSONObject(object, "result"));
        if (result.payResultInfo == null) {
            result.payResultInfo = new PayResultInfo();
        }
        return result;
    }

    public static class SendSmsCodeResult {
        public PayResultInfo payResultInfo;
    }
}
