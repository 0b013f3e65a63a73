package com.fenvolin.qualator.buyer.request;

import android.content.Context;
import android.os.Message;

import com.fenvolin.qualator.buyer.model.feed.FeedBaseItem;
import com.fenvolin.qualator.buyer.model.feed.FeedItemsResult;
import com.fenvolin.qualator.buyer.network.ApiConfig;
import com.fenvolin.qualator.buyer.util.JsonUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of a shop's items (seller_id, page, limit); the reply's result.items become a FeedItemsResult.
 */
public class ShopItemsRequest extends AbsBusinessRequest {

    public ShopItemsRequest(Context context, Map<String, String> params, Message message) {
        super(context, params, message);
    }

    @Override
    protected String createRequestHost() {
        return ApiConfig.BASE_URL + "getShopItems.do";
    }

    @Override
    protected Object parseResponse(Object jsonObj) throws Exception {
        JSONObject result = JsonUtil.getJsonObject((JSONObject) jsonObj, "result");
        JSONArray array = JsonUtil.getJsonArray(result, "items");
        ArrayList<FeedBaseItem> items = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            FeedBaseItem item = new FeedBaseItem();
            item.itemId = JsonUtil.getString(json, "itemId");
            item.itemName = JsonUtil.getString(json, "itemName");
            item.itemMainPic = JsonUtil.getString(json, "itemMainPic");
            item.itemPrice = json.optLong("itemPrice");
            items.add(item);
        }
        FeedItemsResult response = new FeedItemsResult();
        response.setItems(items);
        return response;
    }
}
