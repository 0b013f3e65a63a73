/*
 * Declares the feed module's remote calls as one interface. Each method carries a ThorApi
 * annotation that gives the remote name, the scope it is sent to and a version, and each takes
 * either a typed request object or a plain parameter map. Most methods deliver their typed result
 * through a ThorCallback. listShopActivities, getMultiItemActivityDetail and
 * batchQueryVideoPublicUrl instead return a ThorResult and declare ThorException. FeedApiProvider
 * obtains an implementation of the interface from ThorManager.
 */
package melrelor.feedapi;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorResult;
import com.fenvolin.qualator.buyer.model.feed.AddFeedCommentBean;
import com.jalnelix.android.wdb.follow.model.BaseFansTopBean;
import com.jalnelix.android.wdb.follow.model.BatchVideoResult;
import com.fenvolin.qualator.buyer.model.BoolSuccessResult;
import com.jalnelix.android.wdb.follow.model.CanAddFeedBean;
import com.jalnelix.android.wdb.follow.model.CheckPromotionFeedParam;
import com.jalnelix.android.wdb.follow.model.CheckPromotionFeedResult;
import com.jalnelix.android.wdb.follow.model.DeleteFeedParam;
import com.jalnelix.android.wdb.follow.model.FeedAuthorIdRequest;
import com.fenvolin.qualator.buyer.model.feed.FeedCommentsBean;
import com.jalnelix.android.wdb.follow.model.FeedDetailParam;
import com.fenvolin.qualator.buyer.model.feed.FeedLikeResultVAP;
import com.jalnelix.android.wdb.follow.model.FeedMarketDetailBean;
import com.jalnelix.android.wdb.follow.model.FeedOtherMarketListBean;
import com.fenvolin.qualator.buyer.model.feed.FeedRecShopsBean;
import com.jalnelix.android.lib.media.upload.bean.FeedVideoAddRequest;
import com.jalnelix.android.wdb.follow.model.FluoroscopyShopLivesResp;
import com.jalnelix.android.wdb.follow.model.FollowFeedDetailBean;
import com.jalnelix.android.wdb.follow.model.ListFeedItemsResult;
import com.jalnelix.android.wdb.follow.model.RecFeedsByItemResponse;
import com.jalnelix.android.wdb.follow.model.WaterMarkShopBean;
import com.jalnelix.android.wdb.follow.model.rec.RecFeedsResponse;
import com.jalnelix.android.wdb.follow.model.toybox.PlayCardResponse;
import com.fenvolin.qualator.buyer.request.feed.AddFeedCommentRequest;
import com.jalnelix.android.wdb.follow.request.BaseShopRequest;
import com.jalnelix.android.wdb.follow.request.BatchVideoRequest;
import com.jalnelix.android.wdb.follow.request.CollectUserRequest;
import com.fenvolin.qualator.buyer.request.feed.DelFeedCommentRequest;
import com.fenvolin.qualator.buyer.request.feed.FeedCommentsRequest;
import com.jalnelix.android.wdb.follow.request.FeedLikeParam;
import com.jalnelix.android.wdb.follow.request.FeedMarketRequest;
import com.jalnelix.android.wdb.follow.request.FeedOtherMarketRequest;
import com.jalnelix.android.wdb.follow.request.FluoroscopyShopLivesReq;
import com.jalnelix.android.wdb.follow.request.FollowBasePageRequest;
import com.jalnelix.android.wdb.follow.request.ListFeedItemsRequest;
import com.fenvolin.qualator.buyer.request.feed.SubCommentsRequest;
import com.jalnelix.android.wdb.follow.request.SubscriptionReq;

import java.util.Map;

/**
 * feed模块接口列表
 */
public interface FeedApi {

    /**
     * Recommended shops, requested with the shared FollowBasePageRequest; the callback receives a
     * FeedRecShopsBean.
     */
    @ThorApi(name = "feed.recommendShop", scope = "ares", version = "1.0")
    void recommendShop(FollowBasePageRequest request, ThorCallback<FeedRecShopsBean> callback);

    /**
     * Lists feed items with its own request and result types under the ares scope.
     */
    @ThorApi(name = "feed.listFeedItems", scope = "ares", version = "1.0")
    void listFeedItems(ListFeedItemsRequest request, ThorCallback<ListFeedItemsResult> callback);

    /**
     * The only call here without a request object: just the callback is passed, and it receives a
     * CanAddFeedBean.
     */
    @ThorApi(name = "feed.getUserConfig", scope = "ares", version = "1.0")
    void getUserConfig(ThorCallback<CanAddFeedBean> callback);

    /**
     * Goes to the media scope rather than ares, and its request type comes from the media upload
     * library, not the follow model package.
     */
    @ThorApi(name = "media.addMedia", scope = "media", version = "1.0")
    void addMedia(FeedVideoAddRequest request, ThorCallback<BoolSuccessResult> callback);

    /**
     * Uses FeedDetailParam as its request, the same parameter type name as feed detail, though
     * feed detail itself goes through getDetail with a map.
     */
    @ThorApi(name = "feed.getFansTopInformation", scope = "ares", version = "1.0")
    void getFansTopInformation(FeedDetailParam request, ThorCallback<BaseFansTopBean> callback);

    /**
     * Sits under the shop prefix although it is declared in this feed interface; the callback
     * receives a WaterMarkShopBean.
     */
    @ThorApi(name = "shop.getBasicShopInfo", scope = "ares", version = "1.0")
    void getBasicShopInfo(BaseShopRequest request, ThorCallback<WaterMarkShopBean> callback);

    /**
     * Paired with cancelCollectUser: both take a CollectUserRequest and report a
     * BoolSuccessResult.
     */
    @ThorApi(name = "collect.collectUser", scope = "ares", version = "1.0")
    void collectUser(CollectUserRequest request, ThorCallback<BoolSuccessResult> callback);

    @ThorApi(name = "collect.cancelCollectUser", scope = "ares", version = "1.0")
    void cancelCollectUser(CollectUserRequest request, ThorCallback<BoolSuccessResult> callback);

    /**
     * Shares its parameter and result types with checkBuyerPromotionCondition; the two differ only
     * in the remote name.
     */
    @ThorApi(name = "feed.checkPromotionCondition", scope = "ares", version = "1.0")
    void checkPromotionCondition(CheckPromotionFeedParam request, ThorCallback<CheckPromotionFeedResult> callback);

    @ThorApi(name = "feed.checkBuyerPromotionCondition", scope = "ares", version = "1.0")
    void checkBuyerPromotionCondition(CheckPromotionFeedParam request, ThorCallback<CheckPromotionFeedResult> callback);

    /**
     * Deletes a feed and reports a BoolSuccessResult.
     */
    @ThorApi(name = "feed.deleteFeed", scope = "ares", version = "1.0")
    void deleteFeed(DeleteFeedParam request, ThorCallback<BoolSuccessResult> callback);

    /**
     *  增加动态的播放次数
     */
    @ThorApi(name = "feed.addPlayCount", scope = "ares", version = "1.0")
    void addPlayCount(FeedAuthorIdRequest request, ThorCallback<Object> callback);

    /**
     * Takes the same FeedAuthorIdRequest as addPlayCount, so one request object can serve both
     * calls.
     */
    @ThorApi(name = "feed.shieldUserFeed", scope = "ares", version = "1.0")
    void shieldUserFeed(FeedAuthorIdRequest request, ThorCallback<BoolSuccessResult> callback);

    /**
     * deleteComment, blockComment and unblockComment all take a DelFeedCommentRequest and hand
     * back an untyped Object, so callers must cast any result themselves.
     */
    @ThorApi(name = "feed.deleteComment", scope = "ares", version = "1.0")
    void deleteComment(DelFeedCommentRequest request, ThorCallback<Object> callback);

    @ThorApi(name = "feed.blockComment", scope = "ares", version = "1.0")
    void blockComment(DelFeedCommentRequest request, ThorCallback<Object> callback);

    @ThorApi(name = "feed.unblockComment", scope = "ares", version = "1.0")
    void unblockComment(DelFeedCommentRequest request, ThorCallback<Object> callback);

    /**
     * The only method declared at version 2.0; it returns the same FeedCommentsBean as
     * getSubComment.
     */
    @ThorApi(name = "feed.getComment", scope = "ares", version = "2.0")
    void getComment(FeedCommentsRequest request, ThorCallback<FeedCommentsBean> callback);

    /**
     * Adds a comment and returns an AddFeedCommentBean through the callback.
     */
    @ThorApi(name = "feed.addComment", scope = "ares", version = "1.0")
    void addComment(AddFeedCommentRequest request, ThorCallback<AddFeedCommentBean> callback);

    /**
     * Declared at version 1.1 under ares, separate from interactLike and interactUnlike, which go
     * to the interactcenter scope and return a Boolean.
     */
    @ThorApi(name = "feed.like", scope = "ares", version = "1.1")
    void likeFeed(FeedLikeParam request, ThorCallback<FeedLikeResultVAP> callback);


    /**
     *  列出店铺另外的活动
     *
     */
    @ThorApi(name = "feed.listShopActivities", scope = "ares", version = "1.0")
    ThorResult<FeedOtherMarketListBean> listShopActivities(FeedOtherMarketRequest request) throws ThorException;

    /**
     *  查看集合页
     *
     */
    @ThorApi(name = "feed.getMultiItemActivityDetail", scope = "ares", version = "1.0")
    ThorResult<FeedMarketDetailBean> getMultiItemActivityDetail(FeedMarketRequest request) throws ThorException;


    /**
     * Every feedserver-scoped method in this interface takes a parameter map instead of a typed
     * request; this one uses string values only.
     */
    @ThorApi(name = "feed.getDetail", scope = "feedserver", version = "1.0")
    void getDetail(Map<String, String> params, ThorCallback<FollowFeedDetailBean> callback);

    /**
     * Loads replies under a comment, parsed into the same FeedCommentsBean type as top-level
     * comments.
     */
    @ThorApi(name = "feed.getSubComment", scope = "ares", version = "1.0")
    void getSubComment(SubCommentsRequest request, ThorCallback<FeedCommentsBean> callback);

    /**
     * Takes an object-valued map, so non-string parameters can be passed as they are.
     */
    @ThorApi(name = "feed.recFeedsByItem", scope = "feedserver", version = "1.0")
    void recFeedsByItem(Map<String, Object> params, ThorCallback<RecFeedsByItemResponse> callback);

    /**
     * Its remote name has no dotted prefix and it is sent to the vimg scope; like the other
     * ThorResult methods, it returns its result directly.
     */
    @ThorApi(name = "batchQueryVideoPublicUrl", scope = "vimg", version = "1.0")
    ThorResult<BatchVideoResult> batchQueryVideoPublicUrl(BatchVideoRequest request) throws ThorException;

    /**
     * similarRecFeeds and hotRecommendFeeds take the same map type and both parse into
     * RecFeedsResponse.
     */
    @ThorApi(name = "feed.similarRecFeeds", scope = "feedserver", version = "1.0")
    void similarRecFeeds(Map<String, Object> params, ThorCallback<RecFeedsResponse> callback);

    @ThorApi(name = "feed.hotRecommendFeeds", scope = "feedserver", version = "1.0")
    void hotRecommendFeeds(Map<String, Object> params, ThorCallback<RecFeedsResponse> callback);

    /**
     * Under the toybox prefix while still using the feedserver scope.
     */
    @ThorApi(name = "toybox.playcard", scope = "feedserver", version = "1.0")
    void playcard(Map<String, String> params, ThorCallback<PlayCardResponse> callback);

    /**
     * The result arrives as a raw map, so callers read its keys themselves; topFeed works the same
     * way.
     */
    @ThorApi(name = "feed.addSellerRelay", scope = "feedserver", version = "1.0")
    void addSellerRelay(Map<String, String> params, ThorCallback<Map<String, Object>> callback);

    /**
     * Live-scope subscription whose result is a plain Boolean.
     */
    @ThorApi(name = "live.subscription", scope = "live", version = "1.0")
    void subscription(SubscriptionReq request, ThorCallback<Boolean> callback);

    /**
     * Second live-scope call, using typed request and response beans rather than a map.
     */
    @ThorApi(name = "live.fluoroscopyShopLives", scope = "live", version = "1.0")
    void fluoroscopyShopLives(FluoroscopyShopLivesReq request, ThorCallback<FluoroscopyShopLivesResp> callback);

    /**
     * interactLike and interactUnlike form a pair that takes string maps and reports a Boolean.
     */
    @ThorApi(name = "like", scope = "interactcenter", version = "1.0")
    void interactLike(Map<String, String> params, ThorCallback<Boolean> callback);

    @ThorApi(name = "unlike", scope = "interactcenter", version = "1.0")
    void interactUnlike(Map<String, String> params, ThorCallback<Boolean> callback);
    /**
     * 信息流置顶
     */
    @ThorApi(name = "feed.top", scope = "feedserver", version = "1.0")
    void topFeed(Map<String, String> params, ThorCallback<Map<String, Object>> apiCallback);
}
