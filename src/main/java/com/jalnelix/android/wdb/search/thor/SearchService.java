/*
 * Declares the Thor calls for liking a feed, shop and product search suggestions, moving a shop to
 * another collect group, joining a circle and deleting a collected shop. Each @ThorApi binds its
 * method to an API name, version and scope, and the callback receives the decoded response.
 */
package com.jalnelix.android.wdb.search.thor;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.wdb.search.model.request.LikeRequest;
import com.jalnelix.android.wdb.search.model.request.ReqSuggestionsParam;
import com.jalnelix.android.wdb.homepage.request.UpdateCGShopRequest;
import com.jalnelix.android.wdb.homepage.request.UpdateShopToClassifyRequest;
import com.jalnelix.android.wdb.search.model.response.LikeResponse;
import com.jalnelix.android.wdb.search.model.response.SearchSuggestionsResult;
import com.jalnelix.android.wdb.homepage.model.SimpleResponse;
import com.jalnelix.android.wdb.homepage.model.MoveClassifyResponse;

import java.util.HashMap;

/**
 * The two suggestion calls share ReqSuggestionsParam and SearchSuggestionsResult and differ only
 * in API name (search.shop.predict versus search.item.predict). joinCircle takes a raw HashMap,
 * while the other calls take typed request objects.
 */
public interface SearchService {
    /**
     * 点赞
     *
     */
    @ThorApi(version = "1.1", scope = "ares", name = "feed.like")
    void like(LikeRequest paramsMap, ThorCallback<LikeResponse> callback);
    // 店铺搜索建议接口
    @ThorApi(version = "1.0", scope = "faith", name = "search.shop.predict")
    void searchShopSuggestions(ReqSuggestionsParam param, ThorCallback<SearchSuggestionsResult> callback);
    // 商品搜索建议接口
    @ThorApi(version = "1.0", scope = "faith", name = "search.item.predict")
    void searchSuggestions(ReqSuggestionsParam param, ThorCallback<SearchSuggestionsResult> callback);
    // 移动店铺到其他分组
    @ThorApi(version = "1.0", name = "join.collectGroup", scope = "ares")
    void moveShopClassify(UpdateShopToClassifyRequest paramsMap, ThorCallback<MoveClassifyResponse> callback);
    // 加入圈子接口
    @ThorApi(version = "1.0", name = "circle.joinCircle", scope = "circle")
    void joinCircle(HashMap<String, Object> paramsMap, ThorCallback<SimpleResponse> callback);
    // 删除店铺
    @ThorApi(version = "1.0", name = "my.deleteCollectShop", scope = "ares")
    void updateCollectGroupShop(UpdateCGShopRequest request, ThorCallback<SimpleResponse> cb);
}
