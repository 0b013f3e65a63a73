package com.fenvolin.qualator.buyer.request;

import android.content.Context;
import android.os.Message;

import com.fenvolin.qualator.buyer.model.trading.TradingAreaHotProductBean;
import com.fenvolin.qualator.buyer.network.ApiConfig;
import com.fenvolin.qualator.buyer.util.JsonUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page of a trading area's goods of one category (area_id, category, lat/lng, page, limit), the
 * goods counterpart of ShopListTask.
 */
public class ItemListTask extends AbsBusinessRequest {

    public ItemListTask(Context context, Map<String, String> params, Message message) {
        super(context, params, message);
    }

    @Override
    protected String createRequestHost() {
        return ApiConfig.BASE_URL + "dj_getAreaItemList.do";
    }

    @Override
    protected Object parseResponse(Object jsonObj) throws Exception {
        JSONObject json = JsonUtil.getJsonObject((JSONObject) jsonObj, "result");
        ItemListResult result = new ItemListResult();
        result.category = JsonUtil.getString(json, "category");
        JSONArray items = JsonUtil.getJsonArray(json, "items");
        result.items = new ArrayList<TradingAreaHotProductBean>();
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject itemJson = items.getJSONObject(i);
            TradingAreaHotProductBean item = new TradingAreaHotProductBean();
            item.productId = JsonUtil.getString(itemJson, "productId");
            item.name = JsonUtil.getString(itemJson, "name");
            item.placeName = JsonUtil.getString(itemJson, "placeName");
            item.price = JsonUtil.getString(itemJson, "price");
            item.originalPrice = JsonUtil.getString(itemJson, "originalPrice");
            item.discount = JsonUtil.getDouble(itemJson, "discount");
            item.pic = JsonUtil.getString(itemJson, "pic");
            item.stock = JsonUtil.getInt(itemJson, "stock");
            item.soldout = JsonUtil.getInt(itemJson, "soldout");
            result.items.add(item);
        }
        return result;
    }
}
