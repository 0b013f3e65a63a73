/*
 * Declares the remote calls the search screens make through the Thor layer. Each method's @ThorApi
 * annotation binds it to an API name, version and scope, and the decoded response type reaches the
 * caller only through the ThorCallback. Most calls take a parameter map or a request object, while
 * the keyword-redirect calls take only a callback. The feedserver call returns RecFeedResult,
 * whose rows are built afterwards by parseFeedList.
 */
package com.jalnelix.android.wdb.search.thor;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.wdb.search.model.KeyWordRedirectList;
import com.jalnelix.android.wdb.search.model.request.ProcessRequest;
import com.jalnelix.android.wdb.search.model.response.ShopSearchResult;
import com.jalnelix.android.wdb.homepage.model.SimpleResponse;
import com.jalnelix.android.wdb.search.model.response.circle.CircleRes;
import com.jalnelix.android.wdb.search.model.response.process.ProcessItemsResult;
import com.jalnelix.android.wdb.search.model.response.process.ProcessResult;
import com.jalnelix.android.wdb.search.model.response.process.TopicListModel;
import com.jalnelix.android.wdb.search.model.response.productsearch.RespSearchItemResult;
import com.jalnelix.android.wdb.search.model.response.saying.CommonFeedResult;
import com.jalnelix.android.wdb.search.model.response.saying.RecFeedResult;
import com.jalnelix.android.wdb.search.model.response.saying.TopicRes;
import com.jalnelix.android.wdb.search.model.response.user.UserRes;
import com.jalnelix.android.wdb.search.model.response.whole.SearchWholeResult;
import com.jalnelix.android.wdb.homepage.request.CollectUserRequest;

import java.util.Map;

/**
 * The same API name can appear more than once. search.author is bound at versions 1.0 and 3.0 with
 * different response types, and getTopicList is overloaded: the map form calls search.topic and
 * the ProcessRequest form calls search.getProcessTopics. Scopes differ between calls (ares, faith,
 * feedserver), so a new method must copy the exact scope of its API.
 */
public interface FaithService {
    /**
     * 取消关注用户
     */
    @ThorApi(name = "collect.cancelCollectUser", version = "1.0", scope = "ares")
    void cancelCollectUser(CollectUserRequest request, ThorCallback<SimpleResponse> callback);

    /**
     * 关注用户
     */
    @ThorApi(name = "collect.collectUser", version = "1.0", scope = "ares")
    void collectUser(CollectUserRequest request, ThorCallback<SimpleResponse> callback);

    /**
     * 综合搜索接口
     *
     */
    @ThorApi(name = "search.all", version = "1.0", scope = "faith")
    void searchAll(Map<String,Object> paramsMap, ThorCallback<SearchWholeResult> callback);
    /**
     * 搜索全部经历信息
     *
     */
    @ThorApi(name = "search.content", version = "1.0", scope = "faith")
    void searchExperience(Map<String,Object> paramsMap, ThorCallback<CommonFeedResult> callback);

    /**
     * 搜索全部店铺列表
     *
     */
    @ThorApi(name = "search.shop", version = "2.0", scope = "faith")
    void searchShop(Map<String, Object> paramsMap, ThorCallback<ShopSearchResult> callback);
    /**
     * 搜索全部商品列表
     *
     */
    @ThorApi(name = "search.item", version = "2.6", scope = "faith")
    void searchItem(Map<String, Object> paramsMap, ThorCallback<RespSearchItemResult> callback);
    /**
     * 搜索全部话题列表
     *
     */
    @ThorApi(name = "search.topic", version = "1.0", scope = "faith")
    void getTopicList(Map<String, Object> paramsMap, ThorCallback<TopicRes> callback);

    /**
     * 搜索全部圈子
     *
     */
    @ThorApi(name = "search.circle", version = "1.0", scope = "faith")
    void getCircleList(Map<String, Object> paramsMap, ThorCallback<CircleRes> callback);

    /**
     * 搜索全部作者
     *
     */
    @ThorApi(name = "search.author", version = "1.0", scope = "faith")
    void searchAllUser(Map<String, Object> paramsMap, ThorCallback<CommonFeedResult> callback);

    /**
     * 搜索全部作者
     *
     */
    @ThorApi(name = "search.author", version = "3.0", scope = "faith")
    void searchAllUser3(Map<String, Object> paramsMap, ThorCallback<UserRes> callback);

    /**
     * 搜索带标签的商品列表
     *
     */
    @ThorApi(name = "search.taggedItem", version = "2.6", scope = "faith")
    void taggedItem(Map<String, Object> paramsMap, ThorCallback<RespSearchItemResult> callback);

    /**
     * 搜索流程接口
     *
     */
    @ThorApi(name = "search.process", version = "1.0", scope = "faith")
    void getSearchProcess(ProcessRequest request, ThorCallback<ProcessResult> callback);

    /**
     * Takes the same ProcessRequest as getSearchProcess but calls search.getProcessItems and
     * returns ProcessItemsResult.
     */
    @ThorApi(name = "search.getProcessItems", version = "1.0", scope = "faith")
    void getSearchProcessItems(ProcessRequest request, ThorCallback<ProcessItemsResult> callback);

    /**
     *搜索流程话题数据接口
     */
    @ThorApi(name = "search.getProcessTopics", version = "1.0", scope = "faith")
    void getTopicList(ProcessRequest request, ThorCallback<TopicListModel> callback);

    /**
     * Takes no parameters; SearchCacheManager uses it to fetch the keyword redirect list and write
     * it to a file.
     */
    @ThorApi(name = "search.keyword.redirect", version = "1.0", scope = "faith")
    void getKeyWordRedirectList (ThorCallback<KeyWordRedirectList> callback);

    /**
     * Same API and version as the line above, but with callbackOnUI = false, so the callback is
     * not delivered on the UI thread and must not touch views. SearchCacheManager.syncData picks
     * this variant when the config reports a fast app.
     */
    @ThorApi(name = "search.keyword.redirect", version = "1.0", scope = "faith", callbackOnUI = false)
    void getKeyWordRedirectListCallbackNotOnUI (ThorCallback<KeyWordRedirectList> callback);


    /**
     *搜索无结果时热门推荐数据
     */
    @ThorApi(name = "feed.hotRecommendFeeds", version = "1.0", scope = "feedserver")
    void recPraiseContent(Map<String,Object> paramsMap, ThorCallback<RecFeedResult> callback);
}
