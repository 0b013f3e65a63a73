/*
 * Requests a shop listing from an endpoint appended to ApiConfig.BASE_URL and maps the nested JSON
 * into a ShoppingAreaShopResponse. The data object supplies header strings, the shop list with
 * each shop's items, and optional category names and sort options. Parse errors are not caught
 * here: a JSONException from a missing result, data or shops key, or a malformed array element,
 * leaves the method and abandons the whole response.
 */
package com.fenvolin.qualator.buyer.request;

import android.content.Context;
import android.os.Message;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.model.FilterSortBean;
import com.fenvolin.qualator.buyer.model.trading.ShoppingAreaShop;
import com.fenvolin.qualator.buyer.network.ApiConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingAreaShopRequest extends AbsBusinessRequest {
    static {
        // Never runs; only references Predicate.
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public ShoppingAreaShopRequest(Context context, Map<String, String> args, Message message) {
        super(context, args, message);
    }

    @Override
    protected String createRequestHost() {
        return ApiConfig.BASE_URL + "ares/api/getShopsInAreaByCategoryV3.do";
    }

    @Override
    public Object parseResponse(Object response) throws JSONException {
        ShoppingAreaShopResponse result = new ShoppingAreaShopResponse();
        JSONObject resultJson = ((JSONObject) response).getJSONObject("result");
        JSONObject dataJson = resultJson.getJSONObject("data");
        // optString fills missing header fields with empty strings rather than null.
        result.title = dataJson.optString("title");
        result.address = dataJson.optString("address");
        result.category = dataJson.optString("category");
        result.sortKey = dataJson.optString("sort_key");
        // shops is required, because getJSONArray throws when it is absent. An empty array leaves
        // result.shops null rather than an empty list.
        JSONArray shopsJsonObj = dataJson.getJSONArray("shops");
        if(shopsJsonObj != null && shopsJsonObj.length() > 0) {
            result.shops = new ArrayList<>();
            for(int i=0; i<shopsJsonObj.length(); i++) {
                ShoppingAreaShop shop = new ShoppingAreaShop();
                // A shop entry that is not a JSON object throws and aborts the parse of every
                // shop.
                JSONObject shopJson = shopsJsonObj.getJSONObject(i);
                shop.shopId = shopJson.optString("shop_id");
                shop.shopName = shopJson.optString("shop_name");
                shop.shopLogo = shopJson.optString("shop_logo");
                shop.shopDesc = shopJson.optString("description");
                shop.shopLocation = shopJson.optString("place_name");
                // optInt returns 0 when distance is missing or not numeric, so 0 covers both an
                // unknown and a zero distance.
                shop.shopDistance = shopJson.optInt("distance");
                // items is optional per shop. When it is missing or empty, shop.items stays null.
                JSONArray itemsJsonarray = shopJson.optJSONArray("items");
                if(itemsJsonarray != null && itemsJsonarray.length() > 0) {
                    shop.items = new ArrayList<>();
                    for(int j=0; j<itemsJsonarray.length(); j++) {
                        ShoppingAreaShop.Item item = new ShoppingAreaShop.Item();
                        JSONObject itemJson =  itemsJsonarray.getJSONObject(j);
                        item.id = itemJson.optString("id");
                        item.imgUrl = itemJson.optString("pic");
                        // optDouble gives NaN for a missing or non-numeric price, and casting NaN
                        // to long gives 0. Fractions are truncated toward zero, so 12.9 becomes 12
                        // and -1.5 becomes -1.
                        item.price = (long)itemJson.optDouble("price");
                        shop.items.add(item);
                    }
                }
                result.shops.add(shop);
            }

        }

        // Optional. When absent, result.categories stays null instead of an empty list.
        if(dataJson.has("categories")) {
            JSONArray categoryJsonArray = dataJson.getJSONArray("categories");
            List<String> categories = new ArrayList<>();
            for (int i = 0; i< categoryJsonArray.length(); i++) {
                categories.add(categoryJsonArray.getString(i));
            }
            result.categories = categories;
        }

        if(dataJson.has("sort_option")) {
            JSONArray sortOptionJsonArray = dataJson.getJSONArray("sort_option");
            List<FilterSortBean> filterSortBeans = new ArrayList<>();
            for(int i = 0; i< sortOptionJsonArray.length(); i++) {
                JSONObject sortOptionJson = sortOptionJsonArray.getJSONObject(i);
                FilterSortBean filterSortBean = new FilterSortBean();
                // A missing sort_key or sort_name leaves that field at its default. The bean is
                // still added, so list positions match the JSON array.
                if(sortOptionJson.has("sort_key")) {
                    filterSortBean.sortKey = sortOptionJson.getString("sort_key");
                }
                if(sortOptionJson.has("sort_name")) {
                    filterSortBean.sortName = sortOptionJson.getString("sort_name");
                }
                filterSortBeans.add(filterSortBean);
            }
            result.sortOption = filterSortBeans;
        }

        return result;
    }

    /**
     * Lists stay null when their JSON parts are absent: shops when the array is empty, and
     * categories and sortOption when their keys are missing.
     */
    public static class ShoppingAreaShopResponse {
        public String title;
        public String address;
        public String category;
        public List<String> categories;
        public String sortKey;
        public List<FilterSortBean> sortOption;
        public List<ShoppingAreaShop> shops;

        static {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }
    }
}
