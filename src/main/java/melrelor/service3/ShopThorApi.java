/*
 * Declares the shop screens' remote calls as one stateless interface. Every method takes either a
 * request model or a parameter map plus a callback, returns void, and hands its outcome to that
 * callback instead of returning it. Each method's @ThorApi annotation supplies the remote method
 * name, a scope and a version, and every version here is 1.0. The Java names often differ from the
 * annotation names: cancelFollowUser is declared against collect.cancelCollectUser and getShopFlag
 * against shop.getFlag, so match calls by the annotation. Most methods use ThorCallback, but
 * hasNewActivity takes a ThorLifecycleCallback, and getAllVideoList and getCateItemList take
 * BaseShopThorLifecycleCallback. Nothing in the interface requires one call to come before
 * another.
 */
package melrelor.service3;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.wdb.shop.model.CancelFollowUserResponse;
import com.jalnelix.android.wdb.shop.model.FollowUserResponse;
import com.jalnelix.android.wdb.shop.model.ShopItemsResponseV1;
import com.jalnelix.android.wdb.shop.model.WeiShopDetailFilterSearchBeanV1;
import com.jalnelix.android.wdb.shop.request.AllCategoryRequestV1;
import com.jalnelix.android.wdb.shop.request.AllVideoListRequest;
import com.jalnelix.android.wdb.shop.request.AutoRouteReq;
import com.jalnelix.android.wdb.shop.request.BaseInfoRequest;
import com.jalnelix.android.wdb.shop.request.CancelFollowUserInfoRequest;
import com.jalnelix.android.wdb.shop.request.CategoryListRequest;
import com.jalnelix.android.wdb.shop.request.CheckToastRequest;
import com.jalnelix.android.wdb.shop.request.ExperienceRequest;
import com.jalnelix.android.wdb.shop.request.FeedAuthorIdRequest;
import com.jalnelix.android.wdb.shop.request.FetchShopCouponRequest;
import com.jalnelix.android.wdb.shop.request.FollowUserInfoRequest;
import com.jalnelix.android.wdb.shop.request.HasNewActivityRequest;
import com.jalnelix.android.wdb.shop.request.ItemInShopResult;
import com.jalnelix.android.wdb.shop.request.OnSaleSubscribeReq;
import com.jalnelix.android.wdb.shop.request.PreRouteReq;
import com.jalnelix.android.wdb.shop.request.ReqItemInShopParam;
import com.jalnelix.android.wdb.shop.request.ShielduserFeedRequest;
import com.jalnelix.android.wdb.shop.request.ShopActivityInfoRequest;
import com.jalnelix.android.wdb.shop.request.ShopFlagRequest;
import com.jalnelix.android.wdb.shop.request.ShopSimilarReq;
import com.jalnelix.android.wdb.shop.request.SpecialAttentionRequest;
import com.jalnelix.android.wdb.shop.request.WeiShopDetailFilterSearchRequestV1;
import com.jalnelix.android.wdb.shop.response.AllVideoListResponse;
import com.jalnelix.android.wdb.shop.response.BaseInfoResponse;
import com.jalnelix.android.wdb.shop.response.BoolSuccessResult;
import com.jalnelix.android.wdb.shop.response.CategoryListResponseV1;
import com.jalnelix.android.wdb.shop.response.CheckToastResponse;
import com.jalnelix.android.wdb.shop.response.FeedItem;
import com.jalnelix.android.wdb.shop.response.FetchCouponResponse;
import com.jalnelix.android.wdb.shop.response.OnSaleSubscribeResponse;
import com.jalnelix.android.wdb.shop.response.RouteResp;
import com.jalnelix.android.wdb.shop.response.ShielduserFeedBean;
import com.jalnelix.android.wdb.shop.response.ShopFlagResponse;
import com.jalnelix.android.wdb.shop.response.ShopPromotionResponse;
import com.jalnelix.android.wdb.shop.response.ShopSimilarResp;
import com.jalnelix.android.wdb.shop.thor.BaseShopThorLifecycleCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Methods are not grouped by scope, and one pair of models can serve several remote names.
 * getShopBaseInfo and getShopDetailBaseInfo both send a BaseInfoRequest and receive a
 * BaseInfoResponse, yet they target shop.getBaseInfo under cort and shopDetail.baseInfo under
 * decorate. Changing either model therefore changes what both calls send or expect back.
 */
public interface ShopThorApi {


    /**
     * Returns a ShopItemsResponseV1, the same response model that getExperienceList receives. A
     * field added to or removed from that model must suit both the tab item list and the
     * experience list calls, because callers of both read the same type.
     */
    @ThorApi(name = "shopDetail.mjb.getTabItemList", scope = "decorate", version = "1.0")
    void getTabItemList(AllCategoryRequestV1 request, ThorCallback<ShopItemsResponseV1> callback);

    //查询全部视频
    @ThorApi(name = "shop.allVideoList", scope = "taylor", version = "1.0")
    void getAllVideoList(AllVideoListRequest request, BaseShopThorLifecycleCallback<AllVideoListResponse> callback);



    // autoroute
    @ThorApi(name = "route.autoroute", scope = "chainstore", version = "1.0")
    void autoRoute(AutoRouteReq request, ThorCallback<RouteResp> callback);


    //获取基本信息
    @ThorApi(name = "shop.getBaseInfo", scope = "cort", version = "1.0")
    void getShopBaseInfo(BaseInfoRequest request, ThorCallback<BaseInfoResponse> callback);

    //取消关注用户
    @ThorApi(name = "collect.cancelCollectUser", scope = "ares", version = "1.0")
    void cancelFollowUser(CancelFollowUserInfoRequest request, ThorCallback<CancelFollowUserResponse> callback);

    //查询全部类目
    @ThorApi(name = "shopDetail.mjb.getCateTree", scope = "decorate", version = "1.0")
    void getCategoryTree(CategoryListRequest request, ThorCallback<CategoryListResponseV1> callback);

    /**
     * This is the only declaration under the feedserver scope. CheckToastRequest and
     * CheckToastResponse appear in no other method of this interface, so they can be reshaped
     * without touching any other declaration here.
     */
    @ThorApi(name = "focus.checkToast", scope = "feedserver", version = "1.0")
    void checkToast(CheckToastRequest request, ThorCallback<CheckToastResponse> callback);

    //查询体验馆
    @ThorApi(name = "shopDetail.mjb.getExperienceList", scope = "decorate", version = "1.0")
    void getExperienceList(ExperienceRequest request, ThorCallback<ShopItemsResponseV1> callback);

    //屏蔽用户 request
    @ThorApi(name = "feed.shieldUserFeed", scope = "ares", version = "1.0")
    void shieldUserFeed(FeedAuthorIdRequest request, ThorCallback<BoolSuccessResult> callback);

    //取消屏蔽用户
    @ThorApi(name = "feed.unShieldUserFeed", scope = "ares", version = "1.0")
    void unshieldUserFeed(ShielduserFeedRequest request, ThorCallback<ShielduserFeedBean> callback);

    //获取优惠券
    @ThorApi(name = "fetchShopCoupon", scope = "vmpcoupon", version = "1.0")
    void fetchShopCoupon(FetchShopCouponRequest request, ThorCallback<FetchCouponResponse> callback);

    //关注用户
    @ThorApi(name = "collect.collectUser", scope = "ares", version = "1.0")
    void collectUser(FollowUserInfoRequest request, ThorCallback<FollowUserResponse> callback);

    //新活动
    @ThorApi(name = "activity.hasNewActivity", scope = "decorate", version = "1.0")
    void hasNewActivity(HasNewActivityRequest request, ThorLifecycleCallback<Boolean> callback);

    //未开售订阅
    @ThorApi(name = "shop.onSale.subscribe", scope = "cort", version = "1.0")
    void subscribeOnSale(OnSaleSubscribeReq request, ThorCallback<OnSaleSubscribeResponse> callback);

    // precheck
    @ThorApi(name = "route.precheck", scope = "chainstore", version = "1.0")
    void precheckRoute(PreRouteReq request, ThorCallback<RouteResp> callback);

    //搜索商品
    @ThorApi(name = "search.itemList", scope = "decorate", version = "1.0")
    void searchItemList(ReqItemInShopParam request, ThorCallback<ItemInShopResult> callback);

    //解除屏蔽 request
    @ThorApi(name = "feed.unShieldUserFeed", scope = "ares", version = "1.0")
    void unShieldUserFeed(ShielduserFeedRequest request, ThorCallback<ShielduserFeedBean> callback);

    //新活动文案
    @ThorApi(name = "activity.getShopActivityFeeds", scope = "decorate", version = "1.0")
    void getShopActivityFeeds(ShopActivityInfoRequest request, ThorCallback<List<FeedItem>> callback);

    /**
     * Belongs to the cort scope together with getShopBaseInfo, subscribeOnSale and
     * getSimilarShops. Its ShopFlagResponse arrives on a plain ThorCallback, not on one of the
     * lifecycle callback types.
     */
    @ThorApi(name = "shop.getFlag", scope = "cort", version = "1.0")
    void getShopFlag(ShopFlagRequest request, ThorCallback<ShopFlagResponse> callback);

    //同类店铺
    @ThorApi(name = "shop.similar", scope = "cort", version = "1.0")
    void getSimilarShops(ShopSimilarReq request, ThorCallback<ShopSimilarResp> callback);

    //店铺特别关注
    @ThorApi(name = "collect.specialCollectShop", scope = "ares", version = "1.0")
    void specialCollectShop(SpecialAttentionRequest request, ThorCallback<Boolean> callback);

    /**
     * Sends the filter search request to shopDetail.mjb.getCateItemList under decorate. Like
     * getAllVideoList, it declares a BaseShopThorLifecycleCallback rather than a ThorCallback, so
     * callers must supply that shop-specific callback type.
     */
    @ThorApi(name = "shopDetail.mjb.getCateItemList", scope = "decorate", version = "1.0")
    void getCateItemList(WeiShopDetailFilterSearchRequestV1 request, BaseShopThorLifecycleCallback<WeiShopDetailFilterSearchBeanV1> callback);

    //提交cpc点击数据
    @ThorApi(name = "deduct.cpc", scope = "mclaren", version = "1.0")
    void deductCpc(HashMap<String, Object> params, ThorCallback<Boolean> callback);

    // promotion显式收藏文案
    @ThorApi(name = "collect.shopPromotion", scope = "ares", version = "1.0")
    void collectShopPromotion(Map<String, Object> params, ThorCallback<ShopPromotionResponse> callback);

    //店铺详情拉取基本信息接口
    @ThorApi(name = "shopDetail.baseInfo", scope = "decorate", version = "1.0")
    void getShopDetailBaseInfo(BaseInfoRequest request, ThorCallback<BaseInfoResponse> callback);

    //取消店铺特别关注
    @ThorApi(name = "collect.cancelSpecialCollectShop", scope = "ares", version = "1.0")
    void cancelSpecialCollectShop(SpecialAttentionRequest request, ThorCallback<Boolean> callback);

}
