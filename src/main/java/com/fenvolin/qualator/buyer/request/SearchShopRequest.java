/*
 * Sends a shop search to appserver_searchShops.do and parses the reply into a SearchShopResponse
 * holding shops, sort options and the active filter. Parsing follows the same steps as
 * SearchProductRequest with fewer parts: no products or categories, sort entries without order,
 * and a filter without category or order. The lists and the filter are created before their nodes
 * are checked, so missing nodes give empty results instead of null.
 */
package com.fenvolin.qualator.buyer.request;

import android.content.Context;
import android.os.Message;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.model.SearchFilterInfo;
import com.fenvolin.qualator.buyer.model.SearchFilterSort;
import com.fenvolin.qualator.buyer.model.ShopBaseInfo;
import com.fenvolin.qualator.buyer.network.NetworkHostConfig;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchShopRequest extends AbsBusinessRequest {

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * Only forwards to AbsBusinessRequest; unlike the product search it keeps no request id.
     */
    public SearchShopRequest(Context context, Map<String,String> params, Message callBack) {
        super(context, params, callBack);
    }

    @Override
    protected String createRequestHost() {
        return NetworkHostConfig.baseUrl + "appserver_searchShops.do";
    }

    @Override
    public Object parseResponse(Object response) throws JSONException {
        SearchShopResponse responseData = new SearchShopResponse();
        // Throws JSONException when result or data is missing, failing the whole parse, and a
        // non-JSONObject response fails the cast.
        JSONObject dataResult = ((JSONObject)response).getJSONObject("result").getJSONObject("data");

        //parse related shops
        responseData.shops = new ArrayList<ShopBaseInfo>();
        JSONArray relatedShopNode = dataResult.optJSONArray("shops");
        if(relatedShopNode!=null){
            for(int i=0;i<relatedShopNode.length();i++){
                ShopBaseInfo shop = new ShopBaseInfo();
                JSONObject node = relatedShopNode.getJSONObject(i);
                // Keys map to differently named fields, for example shop_logo to image; optInt
                // leaves grade and distance at 0 when absent.
                shop.id = node.optString("shop_id");
                shop.name = node.optString("shop_name");
                shop.image = node.optString("shop_logo");
                shop.grade = node.optInt("shop_grade");
                shop.distance = node.optInt("distance");
                shop.placeName = node.optString("place_name");
                responseData.shops.add(shop);
            }
        }

        //parse sort info
        responseData.sorts = new ArrayList<SearchFilterSort>();
        JSONArray relatedSortNode = dataResult.optJSONArray("sort_option");
        if(relatedSortNode!=null){
            for(int i=0;i<relatedSortNode.length();i++){
                SearchFilterSort sort = new SearchFilterSort();
                JSONObject node = relatedSortNode.getJSONObject(i);
                // Only sort_key and sort_name are read, so sort.order keeps its default value.
                sort.key = node.optString("sort_key");
                sort.name = node.optString("sort_name");
                responseData.sorts.add(sort);
            }
        }

        //parse Filter info
        responseData.filterInfo = new SearchFilterInfo();
        JSONObject filterInfoNode = dataResult.optJSONObject("filter");
        // Without a filter node filterInfo keeps its defaults, and taobaoCategoryId and order are
        // never set by this parser.
        if(filterInfoNode!=null){
            responseData.filterInfo.city = filterInfoNode.optString("city");
            responseData.filterInfo.district = filterInfoNode.optString("district");
            responseData.filterInfo.nearby = filterInfoNode.optInt("nearby");
            responseData.filterInfo.sortKey = filterInfoNode.optString("sort_key");
        }
        return responseData;
    }

    /**
     * Result holder filled by parseResponse, which gives each field a non-null value.
     */
    public static class SearchShopResponse{

        /**
         * 关联的店铺
         */
        public ArrayList<ShopBaseInfo> shops;
        /**
         * 排序
         */
        public ArrayList<SearchFilterSort> sorts;
        /**
         * 当前的选项
         */
        public SearchFilterInfo filterInfo;

        static {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }
    }
}
