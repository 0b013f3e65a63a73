/*
 * Sends a product search to proxy_searchItems.do and turns the JSON reply into a
 * SearchProductResponse. The constructor passes the params and callback Message to
 * AbsBusinessRequest and keeps the reqID value, if present, so parseResponse can stamp it onto
 * each parsed product. parseResponse reads result.data and fills five parts in turn: shops, items,
 * category ids, sort options and the current filter. Each list and the filter object are created
 * even when their JSON node is missing, so callers get empty lists or a default filter rather than
 * null.
 */
package com.fenvolin.qualator.buyer.request;

import android.content.Context;
import android.os.Message;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.model.ProductBaseInfo;
import com.fenvolin.qualator.buyer.model.RelateShop;
import com.fenvolin.qualator.buyer.model.SearchFilterCategory;
import com.fenvolin.qualator.buyer.model.SearchFilterInfo;
import com.fenvolin.qualator.buyer.model.SearchFilterSort;
import com.fenvolin.qualator.buyer.network.NetworkHostConfig;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchProductRequest extends AbsBusinessRequest {
    /**
     * Request id copied from the params key reqID; stays null if params is null or lacks that key.
     */
    private String mReqId;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public SearchProductRequest(Context context, Map<String,String> params, Message callBack) {
        super(context, params, callBack);
        // containsKey only checks presence, so a key mapped to null still leaves mReqId null;
        // empty values are filtered later in parseResponse.
        if(params!=null && params.containsKey("reqID")){
            mReqId = params.get("reqID");
        }
    }

    @Override
    protected String createRequestHost() {
        return NetworkHostConfig.baseUrl + "proxy_searchItems.do";
    }

    @Override
    public Object parseResponse(Object response) throws JSONException {
        SearchProductResponse responseData = new SearchProductResponse();
        // The cast assumes response is a JSONObject, and getJSONObject throws JSONException when
        // result or data is missing or not an object, so a malformed reply fails the whole parse.
        JSONObject dataResult = ((JSONObject)response).getJSONObject("result").getJSONObject("data");

        //parse related shops
        responseData.shops = new ArrayList<RelateShop>();
        // optJSONArray returns null when shops is missing or not an array, in which case the list
        // stays empty.
        JSONArray relatedShopNode = dataResult.optJSONArray("shops");
        if(relatedShopNode!=null){
            for(int i=0;i<relatedShopNode.length();i++){
                RelateShop shop = new RelateShop();
                JSONObject node = relatedShopNode.getJSONObject(i);
                // optString yields an empty string for absent keys, so missing text fields end up
                // empty rather than null.
                shop.appName = node.optString("appName");
                // JSON keys differ from field names: shop_id goes to shopId, entranceName to
                // shopName, seller_locus to location; optInt gives 0 when shop_grade is absent.
                shop.shopId = node.optString("shop_id");
                shop.shopName = node.optString("entranceName");
                shop.location = node.optString("seller_locus");
                shop.imageUrl = node.optString("imgUrl");
                shop.shopGrade = node.optInt("shop_grade");
                responseData.shops.add(shop);
            }
        }

        //parse related products
        responseData.products = new ArrayList<ProductBaseInfo>();
        JSONArray relatedProductsNode = dataResult.optJSONArray("items");
        if(relatedProductsNode!=null){
            for(int i=0;i<relatedProductsNode.length();i++){
                ProductBaseInfo product = new ProductBaseInfo();
                JSONObject node = relatedProductsNode.getJSONObject(i);
                product.id = node.optString("product_id");
                product.name = node.optString("name");
                product.pic = node.optString("pic");
                // optDouble returns NaN for a missing or non-numeric value and the float cast
                // keeps NaN, so an absent price becomes NaN rather than 0.
                product.price = (float)node.optDouble("price");
                product.originalPrice = (float)node.optDouble("original_price");
                product.discount = (float)node.optDouble("discount");
                product.soldout = node.optInt("soldout");
                // stock defaults to -1 when absent, unlike soldout and distance which default to
                // 0, so a missing stock can be told apart from a stock of 0.
                product.stock = node.optInt("stock",-1);
                product.distance = node.optInt("distance");
                product.placeName = node.optString("place_name");
                product.adData = node.optString("adData");
                product.adsk = node.optString("adsk");
                product.vsm = node.optString("vsm");
                // The request's reqID is copied only when non-null and non-empty; otherwise
                // product.reqID is left untouched.
                if(mReqId!=null && mReqId.length()!=0){
                    product.reqID = mReqId;
                }
                responseData.products.add(product);
            }
        }

        //parse related category
        responseData.categories = new ArrayList<SearchFilterCategory>();
        // Categories come from the taobao_category_ids array, each entry giving taobao_category_id
        // as id plus a name.
        JSONArray relatedCategoryNode = dataResult.optJSONArray("taobao_category_ids");
        if(relatedCategoryNode!=null){
            for(int i=0;i<relatedCategoryNode.length();i++){
                SearchFilterCategory category = new SearchFilterCategory();
                JSONObject node = relatedCategoryNode.getJSONObject(i);
                category.id = node.optString("taobao_category_id");
                category.name = node.optString("name");
                responseData.categories.add(category);
            }
        }

        //parse sort info
        responseData.sorts = new ArrayList<SearchFilterSort>();
        // Unlike the shop search parser, sort entries here also read order.
        JSONArray relatedSortNode = dataResult.optJSONArray("sort_option");
        if(relatedSortNode!=null){
            for(int i=0;i<relatedSortNode.length();i++){
                SearchFilterSort sort = new SearchFilterSort();
                JSONObject node = relatedSortNode.getJSONObject(i);
                sort.key = node.optString("sort_key");
                sort.name = node.optString("sort_name");
                sort.order = node.optString("order");
                responseData.sorts.add(sort);
            }
        }

        //parse Filter info
        responseData.filterInfo = new SearchFilterInfo();
        // filterInfo is created before the check, so a missing filter node leaves a
        // SearchFilterInfo with only its default field values.
        JSONObject filterInfoNode = dataResult.optJSONObject("filter");
        if(filterInfoNode!=null){
            responseData.filterInfo.city = filterInfoNode.optString("city");
            responseData.filterInfo.district = filterInfoNode.optString("district");
            responseData.filterInfo.nearby = filterInfoNode.optInt("nearby");
            responseData.filterInfo.taobaoCategoryId = filterInfoNode.optString("taobao_category_id");
            responseData.filterInfo.sortKey = filterInfoNode.optString("sort_key");
            responseData.filterInfo.order = filterInfoNode.optString("order");
        }
        // Declared as Object, so callers must cast to SearchProductResponse to reach the fields.
        return responseData;
    }

    /**
     * Result holder filled by parseResponse, which assigns every field a non-null value.
     */
    public static class SearchProductResponse{

        /**
         * 关联的店铺
         */
        public ArrayList<RelateShop> shops;
        /**
         * 查询得到的商品
         */
        public ArrayList<ProductBaseInfo> products;
        /**
         * 目录（可能存在）
         */
        public ArrayList<SearchFilterCategory> categories;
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
