package com.fenvolin.qualator.buyer.request;

import android.content.Context;
import android.os.Message;

import com.fenvolin.qualator.buyer.network.ApiConfig;
import com.fenvolin.qualator.buyer.util.JsonUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * Places a service order from the order page's form; the reply's result.orderId and payUrl.
 */
public class OrderSubmitter extends AbsBusinessRequest {

    public OrderSubmitter(Context context, Map<String, String> params, Message message) {
        super(context, params, message);
    }

    @Override
    protected String createRequestHost() {
        return ApiConfig.BASE_URL + "dj_createOrder.do";
    }

    @Override
    protected Object parseResponse(Object jsonObj) throws Exception {
        JSONObject result = JsonUtil.getJsonObject((JSONObject) jsonObj, "result");
        PayInfo payInfo = new PayInfo();
        payInfo.setOrderId(JsonUtil.getString(result, "orderId"));
        payInfo.setPayUrl(JsonUtil.getString(result, "payUrl"));
        return payInfo;
    }
}
