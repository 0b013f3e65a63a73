package com.fenvolin.qualator.buyer.request;

import android.content.Context;
import android.os.Message;

import com.fenvolin.qualator.buyer.data.shop.ShopHeaderInfo;
import com.fenvolin.qualator.buyer.model.conveniencestore.ServiceShopInfo;
import com.fenvolin.qualator.buyer.network.ApiConfig;
import com.fenvolin.qualator.buyer.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One page of a service category's shops near a place (shopCateId, page, limit, lat, lng); the
 * reply's result holds the category's header, its shops and whether more follow.
 */
public class ServiceShopListRequest extends AbsBusinessRequest {

    /** A page of the answer. */
    public static class Result {
        public ShopHeaderInfo header;
        public List<ServiceShopInfo> shops = new ArrayList<>();
        public boolean hasMore;
    }

    public ServiceShopListRequest(Context context, Map<String, String> params, Message message) {
        super(context, params, message);
    }

    @Override
    protected String createRequestHost() {
        return ApiConfig.BASE_URL + "getServiceShops.do";
    }

    @Override
    protected Object parseResponse(Object jsonObj) throws Exception {
        JSONObject json = JsonUtil.getJsonObject((JSONObject) jsonObj, "result");
        Result result = new Result();
        JSONObject header = JsonUtil.getJsonObject(json, "header");
        if (header != null) {
            result.header = new ShopHeaderInfo();
            result.header.imageUrl = JsonUtil.getString(header, "imageUrl");
            result.header.shopName = JsonUtil.getString(header, "shopName");
            result.header.notice = JsonUtil.getString(header, "notice");
        }
        JSONArray shops = JsonUtil.getJsonArray(json, "shops");
        for (int i = 0; shops != null && i < shops.length(); i++) {
            JSONObject item = shops.getJSONObject(i);
            ServiceShopInfo shop = new ServiceShopInfo();
            shop.shopId = JsonUtil.getString(item, "shopId");
            shop.categoryId = JsonUtil.getString(item, "categoryId");
            shop.url = JsonUtil.getString(item, "url");
            shop.name = JsonUtil.getString(item, "name");
            shop.address = JsonUtil.getString(item, "address");
            shop.visible = item.optBoolean("visible", true);
            shop.enabled = item.optBoolean("enabled", true);
            result.shops.add(shop);
        }
        result.hasMore = json != null && json.optBoolean("hasMore");
        return result;
    }
}
