package com.fenvolin.qualator.buyer.request;

import android.content.Context;
import android.os.Message;

import com.fenvolin.qualator.buyer.network.ApiConfig;
import com.fenvolin.qualator.buyer.util.JsonUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * Confirms a service order as done (buyer_telephone, sp, order_id); the reply's result object.
 */
public class ConfirmOrderRequest extends AbsBusinessRequest {

    public ConfirmOrderRequest(Context context, Map<String, String> params, Message message) {
        super(context, params, message);
    }

    @Override
    protected String createRequestHost() {
        return ApiConfig.BASE_URL + "dj_confirmOrder.do";
    }

    @Override
    protected Object parseResponse(Object jsonObj) throws Exception {
        return JsonUtil.getJsonObject((JSONObject) jsonObj, "result");
    }
}
