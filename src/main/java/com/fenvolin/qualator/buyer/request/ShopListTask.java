package com.fenvolin.qualator.buyer.request;

import android.content.Context;
import android.os.Message;

import com.fenvolin.qualator.buyer.model.SortOption;
import com.fenvolin.qualator.buyer.model.trading.TradingAreaShopBean;
import com.fenvolin.qualator.buyer.network.ApiConfig;
import com.fenvolin.qualator.buyer.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page of a trading area's good shops of one category (area_id, category, sort_type, lat/lng,
 * page, limit, option=1 on the first page, which also asks for the category and sort choices).
 */
public class ShopListTask extends AbsBusinessRequest {

    public ShopListTask(Context context, Map<String, String> params, Message message) {
        super(context, params, message);
    }

    @Override
    protected String createRequestHost() {
        return ApiConfig.BASE_URL + "dj_getAreaShopList.do";
    }

    @Override
    protected Object parseResponse(Object jsonObj) throws Exception {
        JSONObject json = JsonUtil.getJsonObject((JSONObject) jsonObj, "result");
        ShopListResult result = new ShopListResult();
        result.title = JsonUtil.getString(json, "title");
        result.category = JsonUtil.getString(json, "category");
        result.sortType = JsonUtil.getString(json, "sort_type");
        JSONArray categories = JsonUtil.getJsonArray(json, "categories");
        if (categories != null) {
            result.categories = new ArrayList<String>();
            for (int i = 0; i < categories.length(); i++) {
                result.categories.add(categories.optString(i));
            }
        }
        JSONArray sorts = JsonUtil.getJsonArray(json, "sortOptions");
        if (sorts != null) {
            result.sortOptions = new ArrayList<SortOption>();
            for (int i = 0; i < sorts.length(); i++) {
                SortOption sort = new SortOption();
                sort.name = JsonUtil.getString(sorts.getJSONObject(i), "name");
                sort.value = JsonUtil.getString(sorts.getJSONObject(i), "value");
                result.sortOptions.add(sort);
            }
        }
        JSONArray shops = JsonUtil.getJsonArray(json, "shops");
        result.shops = new ArrayList<TradingAreaShopBean>();
        for (int i = 0; shops != null && i < shops.length(); i++) {
            JSONObject shopJson = shops.getJSONObject(i);
            TradingAreaShopBean shop = new TradingAreaShopBean();
            shop.shopId = JsonUtil.getString(shopJson, "shopId");
            shop.shopName = JsonUtil.getString(shopJson, "shopName");
            shop.shopLogo = JsonUtil.getString(shopJson, "shopLogo");
            shop.description = JsonUtil.getString(shopJson, "description");
            shop.favoriteCount = JsonUtil.getString(shopJson, "favoriteCount");
            shop.isFavorite = JsonUtil.getBoolean(shopJson, "isFavorite");
            shop.placeName = JsonUtil.getString(shopJson, "placeName");
            shop.shopDistance = JsonUtil.getInt(shopJson, "shopDistance");
            JSONArray pics = JsonUtil.getJsonArray(shopJson, "pics");
            for (int j = 0; pics != null && j < pics.length(); j++) {
                shop.pics.add(pics.optString(j));
            }
            result.shops.add(shop);
        }
        return result;
    }
}
