package com.fenvolin.qualator.buyer.request.massage;

import android.content.Context;
import android.os.Message;

import com.fenvolin.qualator.buyer.model.massage.MassageProduct;
import com.fenvolin.qualator.buyer.network.ApiConfig;
import com.fenvolin.qualator.buyer.request.AbsBusinessRequest;
import com.fenvolin.qualator.buyer.util.JsonUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The massage products on offer (lat/lng when known, a mechanic's id for his own): the reply's
 * result.products as a list of MassageProduct.
 */
public class MechanicProductRequest extends AbsBusinessRequest {

    public MechanicProductRequest(Context context, Map<String, String> params, Message message) {
        super(context, params, message);
    }

    @Override
    protected String createRequestHost() {
        return ApiConfig.BASE_URL + "dj_getMassageProducts.do";
    }

    @Override
    protected Object parseResponse(Object jsonObj) throws Exception {
        JSONObject result = JsonUtil.getJsonObject((JSONObject) jsonObj, "result");
        JSONArray array = JsonUtil.getJsonArray(result, "products");
        ArrayList<MassageProduct> products = new ArrayList<MassageProduct>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            MassageProduct product = new MassageProduct();
            product.setId(json.optLong("id"));
            product.setName(JsonUtil.getString(json, "name"));
            product.setDescription(JsonUtil.getString(json, "description"));
            product.setDetail(JsonUtil.getString(json, "detail"));
            product.setEffect(JsonUtil.getString(json, "effect"));
            product.setNotice(JsonUtil.getString(json, "notice"));
            product.setSuitable(JsonUtil.getString(json, "suitable"));
            product.setImageUrl(JsonUtil.getString(json, "imageUrl"));
            product.setMechanicId(JsonUtil.getString(json, "mechanicId"));
            product.setPrice(JsonUtil.getDouble(json, "price"));
            product.setDuration(JsonUtil.getInt(json, "duration"));
            products.add(product);
        }
        return products;
    }
}
