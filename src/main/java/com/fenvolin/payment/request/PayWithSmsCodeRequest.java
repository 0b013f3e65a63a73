package com.fenvolin.payment.request;

import android.content.Context;

import com.fenvolin.payment.Protocol;
import com.fenvolin.payment.model.PayResultInfo;
import com.fenvolin.payment.util.JsonUtils2;

import java.util.Map;

import org.json.JSONObject;

/**
 * Signed card payment confirmed with the SMS code (payByMsg.do). The answer is the pay result,
 * the ticket for setting a password and the trade token.
 */
public class PayWithSmsCodeRequest extends RequestCallbacks<PayWithSmsCodeRequest.PayWithSmsCodeResult> {

    public PayWithSmsCodeRequest(Context context, Map<String, String> params, RequestCallback<? super PayWithSmsCodeResult> callback) {
        super(context, params, callback);
    }

    @Override
    protected String getUrl() {
        return Protocol.HOST + "payByMsg.do";
    }

    @Override
    public PayWithSmsCodeResult parseResponse(JSONObject object) throws Exception {
        JSONObject result = JsonUtils2.getJSONObject(object, "result");
        PayWithSmsCodeResult payResult = new PayWithSmsCodeResult();
        payResult.payResultInfo = PayPasswordRequest.parsePayResult(result);
        payResult.ticket = JsonUtils2.getString(result, "ticket");
        payResult.token = JsonUtils2.getString(result, "token");
        return payResult;
    }

    public static class PayWithSmsCodeResult {
        public PayResultInfo payResultInfo;
        public String ticket;
        public String token;
    }
}
