package com.fenvolin.qualator.buyer.request;

import android.content.Context;
import android.os.Message;

import com.fenvolin.qualator.buyer.model.feed.FeedBaseItem;
import com.fenvolin.qualator.buyer.network.ApiConfig;
import com.fenvolin.qualator.buyer.util.JsonUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of a category's hot sellers (category_id, reqID, page, limit); the reply's result.items
 * become a ProductClusterResult.
 */
public class ProductClusterTask extends AbsBusinessRequest {

    public ProductClusterTask(Context context, Map<String, String> params, Message message) {
        super(context, params, message);
    }

    @Override
    protected String createRequestHost() {
        return ApiConfig.BASE_URL + "getClusterItems.do";
    }

    @Override
    protected Object parseResponse(Object jsonObj) throws Exception {
        JSONArray array = JsonUtil.getJsonArray(JsonUtil.getJsonObject((JSONObject) jsonObj, "result"), "items");
        ProductClusterResult result = new ProductClusterResult();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            FeedBaseItem item = new FeedBaseItem();
            item.itemId = JsonUtil.getString(json, "itemId");
            item.itemName = JsonUtil.getString(json, "itemName");
            item.itemMainPic = JsonUtil.getString(json, "itemMainPic");
            item.itemPrice = json.optLong("itemPrice");
            result.items.add(item);
        }
        return result;
    }
}
