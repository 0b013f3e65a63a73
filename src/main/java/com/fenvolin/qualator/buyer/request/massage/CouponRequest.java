package com.fenvolin.qualator.buyer.request.massage;

import android.content.Context;
import android.os.Message;

import com.fenvolin.qualator.buyer.model.massage.CouponInfo2;
import com.fenvolin.qualator.buyer.network.ApiConfig;
import com.fenvolin.qualator.buyer.request.AbsBusinessRequest;
import com.fenvolin.qualator.buyer.util.JsonUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * The coupon recommended to the buyer for a service (sp, ph, longitude/latitude): the reply's
 * result.coupon, or null when there is none.
 */
public class CouponRequest extends AbsBusinessRequest {

    public CouponRequest(Context context, Map<String, String> params, Message message) {
        super(context, params, message);
    }

    @Override
    protected String createRequestHost() {
        return ApiConfig.BASE_URL + "dj_getRecommendCoupon.do";
    }

    @Override
    protected Object parseResponse(Object jsonObj) throws Exception {
        JSONObject result = JsonUtil.getJsonObject((JSONObject) jsonObj, "result");
        JSONObject json = JsonUtil.getJsonObject(result, "coupon");
        if (json == null) {
            return null;
        }
        CouponInfo2 coupon = new CouponInfo2();
        coupon.setDescription(JsonUtil.getString(json, "description"));
        coupon.setAmount(JsonUtil.getDouble(json, "amount"));
        coupon.setDiscount(JsonUtil.getDouble(json, "discount"));
        coupon.setDiscountAmount(JsonUtil.getDouble(json, "discountAmount"));
        return coupon;
    }
}
