/*
 * Declares remote calls as Java methods, each with a @ThorApi annotation giving the call name,
 * scope and version; ThorApiProvider gets the implementation through
 * ThorManager.getInstance().getService(HomeThorApi.class). Two calling styles appear. Some methods
 * return ThorResult<T> and declare ThorException, so the caller gets the result back directly.
 * Others return void and take a ThorCallback<T> last, with T the type the result is handed over
 * as. Inputs are typed request beans or plain Map objects. Only getIndexFeed and getSearchKeywords
 * carry tag "home_request".
 */
package melrelor.api3;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorResult;
import com.jalnelix.android.wdb.homepage.model.AddBlackRes;
import com.jalnelix.android.wdb.homepage.model.AddFeedCommentBean;
import com.jalnelix.android.wdb.homepage.model.AddFeedCommentRequest;
import com.jalnelix.android.wdb.homepage.model.BatchVideoUrlBean;
import com.jalnelix.android.wdb.homepage.model.DelFeedCommentRequest;
import com.jalnelix.android.wdb.homepage.model.DeleteFeedRes;
import com.jalnelix.android.wdb.homepage.model.FeedCommentsBean;
import com.jalnelix.android.wdb.homepage.model.FeedCommentsRequest;
import com.jalnelix.android.wdb.homepage.model.FeedLikeParam;
import com.jalnelix.android.wdb.homepage.model.FeedLikeResultVAP;
import com.jalnelix.android.wdb.homepage.model.FeedVideoListBean;
import com.jalnelix.android.wdb.homepage.model.HomeCouponUpgradeModel;
import com.jalnelix.android.wdb.homepage.model.HomeFeedBeanVap;
import com.jalnelix.android.wdb.homepage.model.HomeFeedbackModel;
import com.jalnelix.android.wdb.homepage.model.HomeSearchTagsBean;
import com.jalnelix.android.wdb.homepage.model.ItemBarragesResponse;
import com.jalnelix.android.wdb.homepage.model.MoveClassifyResponse;
import com.jalnelix.android.wdb.homepage.model.MyVPointSafeResponse;
import com.jalnelix.android.wdb.homepage.model.QueryVideoResultBean;
import com.jalnelix.android.wdb.homepage.model.ShadeWordBean;
import com.jalnelix.android.wdb.homepage.model.ShopTagsItemBean;
import com.jalnelix.android.wdb.homepage.model.SimpleResponse;
import com.jalnelix.android.wdb.homepage.model.SubCommentsRequest;
import com.jalnelix.android.wdb.homepage.model.VideoResponse;
import com.jalnelix.android.wdb.homepage.model.VoteReq;
import com.jalnelix.android.wdb.homepage.model.VoteRes;
import com.jalnelix.android.wdb.homepage.request.BatchVideoUrlRequest;
import com.jalnelix.android.wdb.homepage.request.BuyerSayRequest;
import com.jalnelix.android.wdb.homepage.request.BuyerTipsTweetRequest;
import com.jalnelix.android.wdb.homepage.request.CollectUserRequest;
import com.jalnelix.android.wdb.homepage.request.EditPersonalInfoRequest;
import com.jalnelix.android.wdb.homepage.request.FeedAuthorIdRequest;
import com.jalnelix.android.wdb.homepage.request.HomeFeedListRequest;
import com.jalnelix.android.wdb.homepage.request.HomeFeedbackRequest;
import com.jalnelix.android.wdb.homepage.request.ItemIdRequest;
import com.jalnelix.android.wdb.homepage.request.PersonalVideosRequest;
import com.jalnelix.android.wdb.homepage.request.QueryVideoUrlRequest;
import com.jalnelix.android.wdb.homepage.request.SearchTagsRequest;
import com.jalnelix.android.wdb.homepage.request.ShopSearchByTagRequest;
import com.jalnelix.android.wdb.homepage.request.SimpleUserIdRequest;
import com.jalnelix.android.wdb.homepage.request.UpdateCGShopRequest;
import com.jalnelix.android.wdb.homepage.request.UpdateShopToClassifyRequest;
import com.jalnelix.android.wdb.homepage.request.VideoTweetRequest;
import com.jalnelix.android.wdb.homepage.result.FollowUsersResponse;
import com.jalnelix.android.wdb.homepage.result.PersonalVideosResult;
import com.jalnelix.android.wdb.homepage.result.ShortVideoListResult;
import com.jalnelix.android.wdb.homepage.result.ShortVideoResult2;
import com.jalnelix.android.wdb.homepage.result.SimilarUserResponse;

import java.util.Map;

/**
 * Several name and scope pairs are declared more than once, so a call is told apart by its Java
 * method rather than its name. search.keywords/faith is both getSearchKeywords (returning, tagged)
 * and requestSearchKeywords (callback, untagged). video.community/ares appears three times, with
 * results PersonalVideosResult, ShortVideoListResult and ShortVideoResult2. collect.collectUser
 * and collect.cancelCollectUser each have a typed-bean form and a Map-to-JSONObject form.
 * video.addFavor and video.cancelFavor each exist under scopes ares and taylor, so editing one
 * declaration leaves the others as they are.
 */
public interface HomeThorApi {

    /**
     * 批量获取视频加密链接
     */
    @ThorApi(name = "batchQueryVideoPublicUrl", scope = "vimg", version = "1.0")
    ThorResult<BatchVideoUrlBean> queryBatchVideoUrl(BatchVideoUrlRequest param) throws ThorException;

    /**
     * 买手视频
     */
    @ThorApi(name = "seller.getCustomerSay", scope = "ares", version = "1.0")
    ThorResult<PersonalVideosResult> getCustomerSay(BuyerSayRequest param) throws ThorException;

    /** 获取feed流数据*/
    @ThorApi(name = "index.getIndexFeed", scope = "ares", version = "1.1", tag = "home_request")
    ThorResult<HomeFeedBeanVap> getIndexFeed(HomeFeedListRequest param) throws ThorException;

    /** 获取反馈数据*/
    @ThorApi(name = "index.getFeedback", scope = "ares", version = "1.0")
    ThorResult<HomeFeedbackModel> getFeedback(HomeFeedbackRequest param) throws ThorException;

    /**买手主页 视频主页*/
    @ThorApi(name = "seller.getPersonalPage", scope = "ares", version = "1.2")
    ThorResult<PersonalVideosResult> getPersonalPage(PersonalVideosRequest param) throws ThorException;

    /**
     * 获取搜索
     */
    @ThorApi(name = "search.keywords", scope = "faith", version = "1.0", tag = "home_request")
    ThorResult<HomeSearchTagsBean> getSearchKeywords(SearchTagsRequest param) throws ThorException;

    /**
     * 行业标签查询
     */
    @ThorApi(name = "search.shopSearchByTag", scope = "ares", version = "1.6")
    ThorResult<ShopTagsItemBean> searchShopByTag(ShopSearchByTagRequest request) throws ThorException;

    /**
     * 获取相似用户
     */
    @ThorApi(name = "user.getSimilar", scope = "ares", version = "1.0")
    ThorResult<SimilarUserResponse> getSimilarUser(SimpleUserIdRequest param) throws ThorException;

    /**
     * Callback form: the request bean is the only input, and the created comment is handed to the
     * callback as an AddFeedCommentBean. No ThorException is declared, unlike the ThorResult
     * methods, so callers handle the outcome in the callback rather than in a try block.
     */
    @ThorApi(name = "feed.addComment", scope = "ares", version = "1.0")
    void addFeedComment(AddFeedCommentRequest addFeedCommentRequest, ThorCallback<AddFeedCommentBean> callback);

    /**
     * The callback is typed Object, so the result reaches the caller without a dedicated model
     * class; addPlayCount further down is declared the same way.
     */
    @ThorApi(name = "feed.deleteComment", scope = "ares", version = "1.0")
    void deleteFeedComment(DelFeedCommentRequest delFeedCommentRequest, ThorCallback<Object> callback);

    /**
     * This is version 2.0, while every other comment call here is 1.0. Its result type
     * FeedCommentsBean is shared with getSubComments, so a change to that bean affects both the
     * top-level and the sub-comment listings.
     */
    @ThorApi(name = "feed.getComment", scope = "ares", version = "2.0")
    void getFeedComments(FeedCommentsRequest feedCommentsRequest, ThorCallback<FeedCommentsBean> callback);

    /**
     * feed.like uses version 1.1 and its own FeedLikeParam bean. The like and unlike calls further
     * down use scope interactcenter, take Map parameters and give a Boolean, so the two kinds of
     * like are separate calls.
     */
    @ThorApi(name = "feed.like", scope = "ares", version = "1.1")
    void likeFeed(FeedLikeParam param, ThorCallback<FeedLikeResultVAP> result);

    /**
     * Sub-comments share the FeedCommentsBean result with getFeedComments but take their own
     * SubCommentsRequest, so the inputs for the two listings are set on different request types.
     */
    @ThorApi(name = "feed.getSubComment", scope = "ares", version = "1.0")
    void getSubComments(SubCommentsRequest param, ThorCallback<FeedCommentsBean> result);

    /**
     * Scope fender is shared only with cancelVote below. That call takes a Map and gives a
     * Boolean, while this one takes a VoteReq bean and gives a VoteRes, so voting and cancelling
     * share neither request nor result types.
     */
    @ThorApi(name = "match.vote", scope = "fender", version = "1.0")
    void voteMatch(VoteReq voteReq, ThorCallback<VoteRes> callback);

    /**
     * 点赞买家说
     */
    @ThorApi(name = "buyerExperience.praise", scope = "community", version = "1.0")
    void praiseBuyerExperience(BuyerTipsTweetRequest request, ThorCallback<VideoResponse> callback);

    /**
     * 收藏用户
     * @param request
     * @param callback
     */
    @ThorApi(name = "collect.collectUser", scope = "ares", version = "1.0")
    void collectUser(CollectUserRequest request,  ThorCallback<SimpleResponse> callback);

    /**
     * 更新用户信息
     * @param request
     * @param callback
     */
    @ThorApi(name = "modify.info", scope = "passport", version = "1.0")
    void modifyInfo(EditPersonalInfoRequest request, ThorCallback<VideoResponse> callback);

    /**
     * 添加播放次数
     */
    @ThorApi(name = "feed.addPlayCount", scope = "ares", version = "1.0")
    void addPlayCount(FeedAuthorIdRequest req, ThorCallback<Object> callback);

    /**
     * 查询视频直播地址
     */
    @ThorApi(name = "queryVideoPublicUrl", scope = "vimg", version = "1.0")
    void queryVideoPublicUrl(QueryVideoUrlRequest request,
                             ThorCallback<QueryVideoResultBean> callback);

    /**
     * 获取搜搜关键词
     */
    @ThorApi(name = "search.keywords", scope = "faith", version = "1.0")
    void requestSearchKeywords(SearchTagsRequest param, ThorCallback<HomeSearchTagsBean> result);

    /**
     * 删除收藏biubiu店铺
     */

    @ThorApi(name = "my.deleteCollectShop", scope = "ares", version = "1.0")
    void deleteCollectShop(UpdateCGShopRequest req, ThorCallback<SimpleResponse> callback);


    /**
     * 选择biubiu店铺收藏分类
     */
    @ThorApi(name = "join.collectGroup", scope = "ares", version = "1.0")
    void joinCollectGroup(UpdateShopToClassifyRequest req, ThorCallback<MoveClassifyResponse> callback);

    /**
     * 视频点赞
     */
    @ThorApi(name = "video.addFavor", scope = "ares", version = "1.0")
    void addVideoFavor(VideoTweetRequest request, ThorCallback<VideoResponse> callback);

    /**
    * 获取屏蔽词
    */
    @ThorApi(name = "search.hotRecShadowWord", scope = "faith", version = "1.0")
    void getHotRecShadeWords(ThorCallback<ShadeWordBean> result);

    /**
     * 批量获取店铺优惠券
     */
    @ThorApi(name = "buyer.batchFetchShopCoupon", scope = "vmpcoupon", version = "1.0")
    void batchFetchShopCoupon(Map<String, Object> params) throws ThorException;

    /**
     * 查询单品真实加车数
     */
    @ThorApi(name = "getItemBarrages", scope = "detailmjb", version = "1.0")
    void getItemBarrages(ItemIdRequest param, ThorCallback<ItemBarragesResponse> result);

    /**
     * 获取单个视频内容
     * */
    @ThorApi(name = "feed.videoDetail", scope = "taylor", version = "1.0")
    void getVideoDetail(Map<String, Object> param, ThorCallback<FeedVideoListBean> result);

    /**
     * 生活场景Feed
     */
    @ThorApi(name = "index.getMarketTabFeed", scope = "ares", version = "1.0")
    ThorResult<HomeFeedBeanVap> getMarketTabFeed(HomeFeedListRequest param) throws ThorException;

    /**
     * 视频社区的视频列表
     */
    @ThorApi(name = "video.community", scope = "ares", version = "1.0")
    ThorResult<PersonalVideosResult> getVideoCommunity(Map<String, Object> params) throws ThorException;

    /**
     * No request parameter is declared, as with getHotRecShadeWords; the only input is the
     * callback, which receives a MyVPointSafeResponse.
     */
    @ThorApi(name = "my.vpointSafe", scope = "ares", version = "1.0")
    void getVpointSafe(ThorCallback<MyVPointSafeResponse> result);
    /**
     * 取消点赞买家说
     */
    @ThorApi(name = "buyerExperience.cancelPraise", scope = "community", version = "1.0")
    void cancelPraiseBuyerExperience(BuyerTipsTweetRequest request, ThorCallback<VideoResponse> callback);

    /**
     * 取消收藏用户
     * @param request
     * @param callback
     */
    @ThorApi(name = "collect.cancelCollectUser", scope = "ares", version = "1.0")
    void cancelCollectUser(CollectUserRequest request,  ThorCallback<SimpleResponse> callback);

    /**
     * 视频取消点赞
     */
    @ThorApi(name = "video.cancelFavor", scope = "ares", version = "1.0")
    void cancelVideoFavor(VideoTweetRequest request, ThorCallback<VideoResponse> callback);


    /**
     * 使用优惠券升级
     * **/
    @ThorApi(name = "coupon.upgrade", scope = "ares", version = "1.0")
    void upgradeCoupon(Map<String, Object> params, ThorCallback<HomeCouponUpgradeModel> callBack);

    /**
     * 首页Feed
     */
    @ThorApi(name = "index.getTabFeed", scope = "ares", version = "1.0")
    ThorResult<HomeFeedBeanVap> getTabFeed(HomeFeedListRequest param) throws ThorException;

    /**
     * 视频
     **/
    @ThorApi(name = "video.community", scope = "ares", version = "1.0")
    ThorResult<ShortVideoListResult> getVideoCommunityList(Map<String, Object> params) throws ThorException;

    /**
     * 视频点赞
     */
    @ThorApi(name = "video.addFavor", scope = "taylor", version = "1.0")
    void addTaylorVideoFavor(VideoTweetRequest request, ThorCallback<VideoResponse> callback);

    /**
     * 收藏用户
     */
    @ThorApi(name = "collect.collectUser", scope = "ares", version = "1.0")
    void collectUserJson(Map<String, String> params, ThorCallback<JSONObject> callback);

    /**
     * 视频
     **/
    @ThorApi(name = "video.community", scope = "ares", version = "1.0")
    ThorResult<ShortVideoResult2> getVideoCommunityDetail(Map<String, Object> params) throws ThorException;

    /**
     * 视频取消点赞
     */
    @ThorApi(name = "video.cancelFavor", scope = "taylor", version = "1.0")
    void cancelTaylorVideoFavor(VideoTweetRequest request, ThorCallback<VideoResponse> callback);

    /**
     * 取消收藏用户
     */
    @ThorApi(name = "collect.cancelCollectUser", scope = "ares", version = "1.0")
    void cancelCollectUserJson(Map<String, String> params, ThorCallback<JSONObject> callback);

    /**
     *  获取关注的买手列表
     * @param params
     * @return
     * @throws ThorException
     */
    @ThorApi(name = "user.getFollowUser", scope = "ares", version = "1.0")
    ThorResult<FollowUsersResponse> getFollowUsers(Map<String, Object> params) throws ThorException;
    /**
     * like顶评论
     */
    @ThorApi(name = "like", scope = "interactcenter", version = "1.0")
    void like(Map<String, String> params, ThorCallback<Boolean> callback);

    /**
     * 特别关注用户
     *
     * @return
     * @throws ThorException
     */
    @ThorApi(name = "seller.getSpecialCollectUser", scope = "ares", version = "1.0")
    ThorResult<FollowUsersResponse> getSpecialCollectUsers(Map<String, Object> params) throws ThorException;
    /**
     * 特别关注用户
     * @param params
     * @param callback
     */
    @ThorApi(name = "collect.fansCollectUser", scope = "ares", version = "1.0")
    void fansCollectUser(Map<String, Object> params, ThorCallback<SimpleResponse> callback);

    /**
     * unlike取消点评论
     */
    @ThorApi(name = "unlike", scope = "interactcenter", version = "1.0")
    void unlike(Map<String, String> params, ThorCallback<Boolean> callback);


    /**
     * 添加黑名单
     *
     * @param params
     * @param callback
     */
    @ThorApi(name = "blackList.add", scope = "budd", version = "1.0")
    void addBlackList(Map<String, String> params, ThorCallback<AddBlackRes> callback);

    /**
     * 取消黑名单
     *
     * @param params
     * @param callback
     */
    @ThorApi(name = "blackList.terminate", scope = "budd", version = "1.0")
    void terminateBlackList(Map<String, String> params, ThorCallback<Boolean> callback);


    /**
     * 取消评论点赞
     * @param params
     * @param callback
     */
    @ThorApi(name = "comment.cancelInteraction", scope = "interactcenter", version = "1.0")
    void cancelCommentInteraction(Map<String, String> params, ThorCallback<Boolean> callback);

    /**
     * 删除动态
     *
     * @param params
     * @param callback
     */
    @ThorApi(name = "feed.deleteFeed", scope = "feedserver", version = "1.0")
    void deleteFeed(Map<String, String> params, ThorCallback<DeleteFeedRes> callback);


    /**
     * 取消投票
     * @param params
     * @param callback
     */
    @ThorApi(name = "vote.cancel", scope = "fender", version = "1.0")
    void cancelVote(Map<String, String> params, ThorCallback<Boolean> callback);

    /**
     * 置顶
     *
     * @param params
     * @param callback
     */
    @ThorApi(name = "feed.top", scope = "feedserver", version = "1.0")
    void topFeed(Map<String, String> params, ThorCallback<Map<String, Object>> callback);
}
