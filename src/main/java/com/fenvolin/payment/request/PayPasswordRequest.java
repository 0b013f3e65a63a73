package com.fenvolin.payment.request;

import android.content.Context;

import com.fenvolin.payment.Protocol;
import com.fenvolin.payment.model.PayResultInfo;
import com.fenvolin.payment.model.RiskInfo;
import com.fenvolin.payment.util.JsonUtils2;

import java.util.Map;

import org.json.JSONObject;

/**
 * Signed payment with the encrypted pay password (payByPwd.do), or without it when the buyer has
 * password-free payment (payByFreePwd.do). The answer is the pay result, the risk verdict and the
 * ticket for setting a password.
 */
public class PayPasswordRequest extends RequestCallbacks<PayPasswordRequest.PayPasswordResult> {

    private final String path;

    public PayPasswordRequest(Context context, String path, Map<String, String> params, RequestCallback<? super PayPasswordResult> callback) {
        super(context, params, callback);
        this.path = path;
    }

    @Override
    protected String getUrl() {
        return Protocol.HOST + path;
    }

    @Override
    public PayPasswordResult parseResponse(JSONObject object) throws Exception {
        JSONObject result = JsonUtils2.getJSONObject(object, "result");
        PayPasswordResult payResult = new PayPasswordResult();
        payResult.ticket = JsonUtils2.getString(result, "ticket");
        payResult.payResultInfo = parsePayResult(result);
        payResult.payResult = payResult.payResultInfo;
        payResult.riskInfo = parseRiskInfo(result);
        return payResult;
    }

    /** The "payResult" block, or null when the answer has none. */
    static PayResultInfo parsePayResult(JSONObject result) {
        if (!result.has("payResult")) {
            return null;
        }
        JSONObject obj = JsonUtils2.getJSONObject(result, "payResult");
        PayResultInfo info = new PayResultInfo();
        info.setResultStatus(JsonUtils2.getString(obj, "payStatusCode"));
        info.errorCode = JsonUtils2.getInt(obj, "errorCode");
        info.errorDesc = JsonUtils2.getString(obj, "errorDesc");
        info.notifyToken = JsonUtils2.getString(obj, "notifyToken");
        info.extra = JsonUtils2.getString(obj, "merchartNotifyUrl");
        return info;
    }

    /** The "riskInfo" block, or null when the answer has none. */
    static RiskInfo parseRiskInfo(JSONObject result) {
        if (!result.has("riskInfo")) {
            return null;
        }
        JSONObject obj = JsonUtils2.getJSONObject(result, "riskInfo");
        RiskInfo info = new RiskInfo();
        info.riskLevel = JsonUtils2.getInt(obj, "riskLevel");
        info.description = JsonUtils2.getString(obj, "description");
        info.telePhone = JsonUtils2.getString(obj, "telePhone");
        return info;
    }

    public static class PayPasswordResult {
        public String ticket;
        /** One result, read as payResultInfo or payResult. */
        public PayResultInfo payResultInfo;
        public PayResultInfo payResult;
        public RiskInfo riskInfo;
    }
}
