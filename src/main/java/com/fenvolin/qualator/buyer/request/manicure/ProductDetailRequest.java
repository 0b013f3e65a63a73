package com.fenvolin.qualator.buyer.request.manicure;

import android.content.Context;
import android.os.Message;

import com.fenvolin.qualator.buyer.model.manicure.BeautyServiceItem;
import com.fenvolin.qualator.buyer.model.manicure.ManicureAddition;
import com.fenvolin.qualator.buyer.network.ApiConfig;
import com.fenvolin.qualator.buyer.request.AbsBusinessRequest;
import com.fenvolin.qualator.buyer.util.JsonUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One manicure product's detail (result: the product with its prices, duration, sales and additions), as a
 * BeautyServiceItem.
 */
public class ProductDetailRequest extends AbsBusinessRequest {

    public ProductDetailRequest(Context context, Map<String, String> params, Message message) {
        super(context, params, message);
    }

    @Override
    protected String createRequestHost() {
        return ApiConfig.BASE_URL + "dj_getManicureProductDetail.do";
    }

    @Override
    protected Object parseResponse(Object jsonObj) throws Exception {
        JSONObject json = JsonUtil.getJsonObject((JSONObject) jsonObj, "result");
        if (json == null) {
            return null;
        }
        BeautyServiceItem item = new BeautyServiceItem();
        item.setId(JsonUtil.getString(json, "id"));
        item.setCode(JsonUtil.getString(json, "code"));
        item.setProductCode(JsonUtil.getString(json, "productCode"));
        item.setName(JsonUtil.getString(json, "name"));
        item.setTitle(JsonUtil.getString(json, "title"));
        item.setDescription(JsonUtil.getString(json, "description"));
        item.setImageUrl(JsonUtil.getString(json, "imageUrl"));
        item.setPrice(JsonUtil.getDouble(json, "price"));
        item.setDiscountPrice(JsonUtil.getDouble(json, "discountPrice"));
        item.setDiscountNote(JsonUtil.getString(json, "discountNote"));
        item.setDuration(JsonUtil.getInt(json, "duration"));
        item.setSalesCount(JsonUtil.getInt(json, "salesCount"));
        ArrayList<ManicureAddition> additions = new ArrayList<ManicureAddition>();
        JSONArray array = JsonUtil.getJsonArray(json, "additions");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject additionJson = array.getJSONObject(i);
            ManicureAddition addition = new ManicureAddition();
            addition.setId(JsonUtil.getString(additionJson, "id"));
            addition.setName(JsonUtil.getString(additionJson, "name"));
            addition.setPrice(JsonUtil.getDouble(additionJson, "price"));
            addition.setDuration(JsonUtil.getInt(additionJson, "duration"));
            additions.add(addition);
        }
        item.setAdditions(additions);
        return item;
    }
}
