package com.fenvolin.qualator.buyer.request;

import android.content.Context;
import android.os.Message;

import com.fenvolin.qualator.buyer.network.ApiConfig;
import com.fenvolin.qualator.buyer.util.JsonUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * Cancels a service order (buyer_telephone, sp, order_id); the reply's result.success and result.message.
 */
public class CancelOrderRequest extends AbsBusinessRequest {

    public CancelOrderRequest(Context context, Map<String, String> params, Message message) {
        super(context, params, message);
    }

    @Override
    protected String createRequestHost() {
        return ApiConfig.BASE_URL + "dj_cancelOrder.do";
    }

    @Override
    protected Object parseResponse(Object jsonObj) throws Exception {
        JSONObject result = JsonUtil.getJsonObject((JSONObject) jsonObj, "result");
        return new CancelOrderResponse(JsonUtil.getBoolean(result, "success"), JsonUtil.getString(result, "message"));
    }
}
