package com.fenvolin.qualator.buyer.request;

import android.content.Context;
import android.os.Message;

import com.fenvolin.qualator.buyer.model.CategoryModel;
import com.fenvolin.qualator.buyer.model.shop.ShopDetail;
import com.fenvolin.qualator.buyer.network.ApiConfig;
import com.fenvolin.qualator.buyer.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A life-service shop's page (shop_id): its introduction and its categories with their goods;
 * the reply's result becomes a ShopDetail.
 */
public class ShopDetailRequest extends AbsBusinessRequest {

    public ShopDetailRequest(Context context, Map<String, String> params, Message message) {
        super(context, params, message);
    }

    @Override
    protected String createRequestHost() {
        return ApiConfig.BASE_URL + "getServiceShopDetail.do";
    }

    @Override
    protected Object parseResponse(Object jsonObj) throws Exception {
        JSONObject result = JsonUtil.getJsonObject((JSONObject) jsonObj, "result");
        ShopDetail shop = new ShopDetail();
        shop.shopId = JsonUtil.getString(result, "shopId");
        shop.shopName = JsonUtil.getString(result, "shopName");
        shop.logo = JsonUtil.getString(result, "logo");
        shop.imageUrl = JsonUtil.getString(result, "imageUrl");
        shop.address = JsonUtil.getString(result, "address");
        shop.notice = JsonUtil.getString(result, "notice");
        shop.deliveryFee = result.optDouble("deliveryFee", 0);
        shop.minimumConsume = result.optDouble("minimumConsume", 0);
        shop.deliveryTime = result.optInt("deliveryTime");
        shop.openTime = JsonUtil.getString(result, "openTime");
        JSONArray categories = result.optJSONArray("categories");
        for (int i = 0; categories != null && i < categories.length(); i++) {
            JSONObject item = categories.getJSONObject(i);
            CategoryModel category = new CategoryModel();
            category.id = JsonUtil.getString(item, "id");
            category.name = JsonUtil.getString(item, "name");
            List<ShopDetail.Commodity> goods = new ArrayList<>();
            JSONArray commodities = item.optJSONArray("commodities");
            for (int j = 0; commodities != null && j < commodities.length(); j++) {
                JSONObject c = commodities.getJSONObject(j);
                ShopDetail.Commodity commodity = new ShopDetail.Commodity();
                commodity.id = JsonUtil.getString(c, "id");
                commodity.name = JsonUtil.getString(c, "name");
                commodity.logo = JsonUtil.getString(c, "logo");
                commodity.price = (float) c.optDouble("price");
                commodity.soldCount = c.optInt("soldCount");
                commodity.categoryId = category.id;
                goods.add(commodity);
            }
            shop.categories.add(category);
            shop.commodities.add(goods);
        }
        return shop;
    }
}
