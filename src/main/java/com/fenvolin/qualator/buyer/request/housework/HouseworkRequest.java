package com.fenvolin.qualator.buyer.request.housework;

import android.content.Context;
import android.os.Message;

import com.fenvolin.qualator.buyer.model.housework.CategoryGroup;
import com.fenvolin.qualator.buyer.model.housework.GoodsItem;
import com.fenvolin.qualator.buyer.network.ApiConfig;
import com.fenvolin.qualator.buyer.request.AbsBusinessRequest;
import com.fenvolin.qualator.buyer.util.JsonUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The housework services near the buyer (lat/lng when known), by category: the reply's
 * result.groups, each with its name and items.
 */
public class HouseworkRequest extends AbsBusinessRequest {

    public HouseworkRequest(Context context, Map<String, String> params, Message message) {
        super(context, params, message);
    }

    @Override
    protected String createRequestHost() {
        return ApiConfig.BASE_URL + "dj_getHouseworkList.do";
    }

    @Override
    protected Object parseResponse(Object jsonObj) throws Exception {
        JSONObject result = JsonUtil.getJsonObject((JSONObject) jsonObj, "result");
        JSONArray groupsJson = JsonUtil.getJsonArray(result, "groups");
        HouseworkResponse response = new HouseworkResponse();
        for (int i = 0; groupsJson != null && i < groupsJson.length(); i++) {
            JSONObject groupJson = groupsJson.getJSONObject(i);
            CategoryGroup group = new CategoryGroup();
            group.setName(JsonUtil.getString(groupJson, "name"));
            ArrayList<GoodsItem> items = new ArrayList<GoodsItem>();
            JSONArray itemsJson = JsonUtil.getJsonArray(groupJson, "items");
            for (int j = 0; itemsJson != null && j < itemsJson.length(); j++) {
                JSONObject json = itemsJson.getJSONObject(j);
                GoodsItem item = new GoodsItem();
                item.setCategoryId(JsonUtil.getInt(json, "categoryId"));
                item.setName(JsonUtil.getString(json, "name"));
                item.setKeyword(JsonUtil.getString(json, "keyword"));
                item.setImageUrl(JsonUtil.getString(json, "imageUrl"));
                item.setUrl(JsonUtil.getString(json, "url"));
                item.setPrice(JsonUtil.getDouble(json, "price"));
                item.setPriceUnit(JsonUtil.getString(json, "priceUnit"));
                item.setUnit(JsonUtil.getString(json, "unit"));
                items.add(item);
            }
            group.setItems(items);
            response.getGroups().add(group);
            response.getChildItems().add(items);
        }
        return response;
    }
}
