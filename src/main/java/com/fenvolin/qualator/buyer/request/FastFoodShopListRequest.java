package com.fenvolin.qualator.buyer.request;

import android.content.Context;
import android.os.Message;

import com.fenvolin.qualator.buyer.model.fastfood.FastFoodShop;
import com.fenvolin.qualator.buyer.network.ApiConfig;
import com.fenvolin.qualator.buyer.util.JsonUtil;
import com.fenvolin.qualator.buyer.widget.filter.FilterWidget;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One page of the fast food shops near a place (page, limit, lat, lng and the chosen filters); the
 * reply's result holds the shops, the filter tabs and whether more follow.
 */
public class FastFoodShopListRequest extends AbsBusinessRequest {

    /** A page of the answer. */
    public static class Result {
        public List<FastFoodShop> shops = new ArrayList<>();
        public ArrayList<FilterWidget.TabInfo> filters = new ArrayList<>();
        public boolean hasMore;
    }

    public FastFoodShopListRequest(Context context, Map<String, String> params, Message message) {
        super(context, params, message);
    }

    @Override
    protected String createRequestHost() {
        return ApiConfig.BASE_URL + "getFastFoodShops.do";
    }

    @Override
    protected Object parseResponse(Object jsonObj) throws Exception {
        JSONObject json = JsonUtil.getJsonObject((JSONObject) jsonObj, "result");
        Result result = new Result();
        JSONArray shops = JsonUtil.getJsonArray(json, "shops");
        for (int i = 0; shops != null && i < shops.length(); i++) {
            JSONObject item = shops.getJSONObject(i);
            FastFoodShop shop = new FastFoodShop();
            shop.name = JsonUtil.getString(item, "name");
            shop.address = JsonUtil.getString(item, "address");
            shop.rating = (float) item.optDouble("rating", 0);
            shop.deliveryFee = (float) item.optDouble("deliveryFee", 0);
            shop.minOrderPrice = (float) item.optDouble("minOrderPrice", 0);
            shop.prepMinutes = item.optInt("prepMinutes");
            shop.reviewCount = item.optInt("reviewCount");
            shop.openingHours = JsonUtil.getString(item, "openingHours");
            shop.announcement = JsonUtil.getString(item, "announcement");
            shop.url = JsonUtil.getString(item, "url");
            result.shops.add(shop);
        }
        JSONArray tabs = JsonUtil.getJsonArray(json, "filters");
        for (int i = 0; tabs != null && i < tabs.length(); i++) {
            JSONObject tab = tabs.getJSONObject(i);
            FilterWidget.TabInfo info = new FilterWidget.TabInfo();
            info.tabKey = JsonUtil.getString(tab, "key");
            info.tabDisplayName = JsonUtil.getString(tab, "name");
            info.items = new ArrayList<>();
            JSONArray items = JsonUtil.getJsonArray(tab, "items");
            for (int j = 0; items != null && j < items.length(); j++) {
                JSONObject option = items.getJSONObject(j);
                FilterWidget.FilterItem filterItem = new FilterWidget.FilterItem();
                filterItem.displayName = JsonUtil.getString(option, "name");
                filterItem.value = JsonUtil.getString(option, "value");
                info.items.add(filterItem);
            }
            result.filters.add(info);
        }
        result.hasMore = json != null && json.optBoolean("hasMore");
        return result;
    }
}
