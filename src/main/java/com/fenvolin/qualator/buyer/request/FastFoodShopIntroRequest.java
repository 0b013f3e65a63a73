package com.fenvolin.qualator.buyer.request;

import android.content.Context;
import android.os.Message;

import com.fenvolin.qualator.buyer.model.fastfood.FastFoodShopDetail;
import com.fenvolin.qualator.buyer.network.ApiConfig;
import com.fenvolin.qualator.buyer.util.JsonUtil;

import org.json.JSONObject;

import java.util.Map;

/**
 * A fast food shop's introduction (shop_id); the reply's result becomes a FastFoodShopDetail.
 */
public class FastFoodShopIntroRequest extends AbsBusinessRequest {

    public FastFoodShopIntroRequest(Context context, Map<String, String> params, Message message) {
        super(context, params, message);
    }

    @Override
    protected String createRequestHost() {
        return ApiConfig.BASE_URL + "getFastFoodShopIntro.do";
    }

    @Override
    protected Object parseResponse(Object jsonObj) throws Exception {
        JSONObject result = JsonUtil.getJsonObject((JSONObject) jsonObj, "result");
        FastFoodShopDetail detail = new FastFoodShopDetail();
        detail.shopName = JsonUtil.getString(result, "shopName");
        detail.logo = JsonUtil.getString(result, "logo");
        detail.imageUrl = JsonUtil.getString(result, "imageUrl");
        detail.address = JsonUtil.getString(result, "address");
        detail.notice = JsonUtil.getString(result, "notice");
        detail.deliveryFee = result.optDouble("deliveryFee", 0);
        detail.minimumConsume = result.optDouble("minimumConsume", 0);
        detail.deliveryTime = result.optInt("deliveryTime");
        detail.openTime = JsonUtil.getString(result, "openTime");
        return detail;
    }
}
