/*
 * Declares the buyer app's calls to the Thor gateway, one abstract method per remote API, so
 * nothing here runs by itself. Each method's @ThorApi gives the API name, its scope and its
 * version. The request comes first when there is one, and the last parameter is the callback typed
 * with the result the answer is read into. Most APIs are in scope ares; one cart call uses vcart
 * and the last two searches use faith. Some API names are declared on two methods, where the
 * request or result type differs but the API called does not.
 */
package com.fenvolin.qualator.buyer.vap.api.ares;

import com.fenvolin.qualator.buyer.model.BoolResult;
import com.fenvolin.qualator.buyer.model.BoolSuccessResult;
import com.fenvolin.qualator.buyer.model.CreateClassifyResponse;
import com.fenvolin.qualator.buyer.model.DeleteRelationResponse;
import com.fenvolin.qualator.buyer.model.EvaluationResponse;
import com.fenvolin.qualator.buyer.model.SpuEvaluationResponse;
import com.fenvolin.qualator.buyer.model.GuessYouLike.GuessYouLikeReq;
import com.fenvolin.qualator.buyer.model.GuessYouLike.RecommendResp;
import com.fenvolin.qualator.buyer.model.MoveClassifyResponse;
import com.fenvolin.qualator.buyer.model.NewFriendListResponse;
import com.fenvolin.qualator.buyer.model.ProductThemeBean;
import com.fenvolin.qualator.buyer.model.ReqAreaShopsParam;
import com.fenvolin.qualator.buyer.model.ReqCreateClassifyBean;
import com.fenvolin.qualator.buyer.model.ReqDeleteRelation;
import com.fenvolin.qualator.buyer.model.ReqNewFriendList;
import com.fenvolin.qualator.buyer.model.ResGetCityCategorySearchResult;
import com.fenvolin.qualator.buyer.model.ShadeWordBean;
import com.fenvolin.qualator.buyer.model.SignInResponse;
import com.fenvolin.qualator.buyer.model.SimpleResponse;
import com.fenvolin.qualator.buyer.model.box.MessageList;
import com.fenvolin.qualator.buyer.model.box.MsgCommentsResponse;
import com.fenvolin.qualator.buyer.model.box.MsgListResponse;
import com.fenvolin.qualator.buyer.model.box.UnReadMsgResult;
import com.fenvolin.qualator.buyer.model.citylocation.ReqRecLocationsParam;
import com.fenvolin.qualator.buyer.model.citylocation.RespLocationResult;
import com.fenvolin.qualator.buyer.model.collectshop.ActionResponse;
import com.fenvolin.qualator.buyer.model.collectshop.CollectCPCItems;
import com.fenvolin.qualator.buyer.model.collectshop.InvalidGroups;
import com.fenvolin.qualator.buyer.model.collectshop.ShopGroups;
import com.fenvolin.qualator.buyer.model.collectshop.ShopRecommendTagResponse;
import com.fenvolin.qualator.buyer.model.collectshop.WeishopCollectShopBean;
import com.fenvolin.qualator.buyer.model.commodity.CollectCommodityRecordBean;
import com.fenvolin.qualator.buyer.model.commodity.FavProductBean;
import com.fenvolin.qualator.buyer.model.feed.CollectShopsBean;
import com.fenvolin.qualator.buyer.model.feed.NewFeedCountBean;
import com.fenvolin.qualator.buyer.request.BaseVapRequest;
import com.fenvolin.qualator.buyer.model.feed.ShielduserFeedBean;
import com.fenvolin.qualator.buyer.model.search.ShopRelateResponse;
import com.fenvolin.qualator.buyer.model.search.ShopSearchParam;
import com.fenvolin.qualator.buyer.model.trading.TradingAreaResponse;
import com.fenvolin.qualator.buyer.model.user.CouponMineBean;
import com.fenvolin.qualator.buyer.model.user.MyInfoBanner;
import com.fenvolin.qualator.buyer.model.user.MyInfoResponse;
import com.fenvolin.qualator.buyer.personprofile.bean.ShopVisibleFlagResponse;
import com.fenvolin.qualator.buyer.personprofile.request.ShopVisibleRequest;
import com.fenvolin.qualator.buyer.request.BasePageRequest;
import com.fenvolin.qualator.buyer.request.CancelCollectCommodityRequest;
import com.fenvolin.qualator.buyer.request.CouponMineRequest;
import com.fenvolin.qualator.buyer.model.CouponInfo;
import com.jalnelix.android.wdb.goods.bean.request.CouponShopRequestInGood;
import com.fenvolin.qualator.buyer.request.GetFavProductRequest;
import com.fenvolin.qualator.buyer.request.GetSpuDetailRequest;
import com.fenvolin.qualator.buyer.request.MsgInfoListRequest;
import com.fenvolin.qualator.buyer.request.MsgListRequest;
import com.fenvolin.qualator.buyer.request.ProductThemeRequest;
import com.fenvolin.qualator.buyer.request.RecShopRequest;
import com.fenvolin.qualator.buyer.request.ShielduserFeedRequest;
import com.fenvolin.qualator.buyer.request.ShopRecommendTagRequest;
import com.fenvolin.qualator.buyer.request.ShopRelateRequest;
import com.fenvolin.qualator.buyer.request.ShopTagReq;
import com.fenvolin.qualator.buyer.request.ShopTagResp;
import com.fenvolin.qualator.buyer.request.SpecialAttentionRequest;
import com.fenvolin.qualator.buyer.request.TopGroupShopRequest;
import com.fenvolin.qualator.buyer.request.TradingAreaRequest;
import com.fenvolin.qualator.buyer.request.UpdateCGShopRequest;
import com.fenvolin.qualator.buyer.request.UpdateCollectGroupRequest;
import com.fenvolin.qualator.buyer.request.UpdateNoteRequest;
import com.fenvolin.qualator.buyer.request.UpdateShopToClassifyRequest;
import com.fenvolin.qualator.buyer.request.WeiSyveVanListRequest;
import com.fenvolin.qualator.buyer.request.IMReceiverCheckRequest;
import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.wdb.search.model.response.ShopSearchResult;
import com.qualator.network.vap.core.BaseVapCallback;
import com.fenvolin.qualator.buyer.model.feed.FollowFeedBeanVap;
import com.fenvolin.qualator.buyer.request.FeelFlowRequest;

import java.util.List;
import java.util.Map;

/**
 * Callbacks come in three kinds: ThorCallback for most calls, BaseVapCallback for a group of
 * screens, and LoadCallBack for the SPU sub-page search.
 */
public interface AresService {

    /** A page of the signed-in user's shop news of one type; the rows' kind follows the type. */
    @ThorApi(name = "feed.getShopNews", scope = "ares", version = "1.0")
    void getShopNews(com.fenvolin.qualator.buyer.request.ShopNewsRequest request, ThorCallback<com.alibaba.fastjson.JSONObject> callback);

    /**
     * The answer is a bare Boolean, not a bean.
     */
    @ThorApi(name = "shop.checkIsSeller", scope = "ares", version = "1.0")
    void checkIsSeller(IMReceiverCheckRequest request, ThorCallback<Boolean> callback);

    @ThorApi(name = "collect.getCollectItems", scope = "ares", version = "1.0")
    void getCollectItems(GetFavProductRequest request, ThorCallback<FavProductBean> callback);

    /**
     * Cancelling reads a CollectCommodityRecordBean, not a plain flag.
     */
    @ThorApi(name = "collect.cancelCollectItem", scope = "ares", version = "1.0")
    void cancelCollectItem(CancelCollectCommodityRequest request, ThorCallback<CollectCommodityRecordBean> callback);

    /**
     * Takes the shared BasePageRequest, the same request type used by getFavoriteFollowShops,
     * getFollowShops and commentList.
     */
    @ThorApi(name = "collect.getFailureCollect", scope = "ares", version = "1.0")
    void getFailureCollect(BasePageRequest request, ThorCallback<InvalidGroups> callback);

    /**
     * Sends no request object, only the callback.
     */
    @ThorApi(name = "collect.delFailureCollectGroup", scope = "ares", version = "1.0")
    void delFailureCollectGroup(ThorCallback<BoolSuccessResult> callback);

    /**
     * The Java name differs from the gateway's: this calls collect.createGroup, which is the name
     * to match in gateway traffic.
     */
    @ThorApi(name = "collect.createGroup", scope = "ares", version = "1.0")
    void createClassify(ReqCreateClassifyBean request, ThorCallback<CreateClassifyResponse> callback);


    /**
     * Same RecShopRequest as recommendShop, but a different API, collect.recommendCollect, and a
     * different result, CollectShopsBean.
     */
    @ThorApi(name = "collect.recommendCollect", scope = "ares", version = "1.0")
    void recommendShopNoSelf(RecShopRequest request, ThorCallback<CollectShopsBean> callback);


    /**
     * Calls join.collectGroup even though the Java name says classify.
     */
    @ThorApi(name = "join.collectGroup", scope = "ares", version = "1.0")
    void moveShopClassify(UpdateShopToClassifyRequest request, ThorCallback<MoveClassifyResponse> callback);

    /**
     * The result here is the collectshop package's WeishopCollectShopBean, the same type used by
     * getFollowShopByGroup and the guest calls.
     */
    @ThorApi(name = "collect.recommendShop", scope = "ares", version = "1.0")
    void recommendShop(RecShopRequest request, ThorCallback<WeishopCollectShopBean> callback);

    /**
     * getSyveVanList below calls the same API and version with the same request but parses into
     * the shop package's bean. Each annotation holds its own copy of the name and version, so a
     * change here does not carry over to it.
     */
    @ThorApi(name = "my.getFollowShopByGroup", scope = "ares", version = "1.0")
    void getFollowShopByGroup(WeiSyveVanListRequest request, ThorCallback<WeishopCollectShopBean> callback);

    /** The older collections' shops tab: the same pages (no group: the shops in none), as the older shop rows. */
    @ThorApi(name = "my.getFollowShopByGroup", scope = "ares", version = "1.0")
    void getSyveVanList(WeiSyveVanListRequest request,
                        ThorCallback<com.fenvolin.qualator.buyer.model.shop.WeishopCollectShopBean> callback);

    /**
     * Paged like getFollowShops and also read as ShopGroups, but the API is
     * my.favoriteFollowShops.
     */
    @ThorApi(name = "my.favoriteFollowShops", scope = "ares", version = "1.0")
    void getFavoriteFollowShops(BasePageRequest request, ThorCallback<ShopGroups> callback);

    /**
     * Paired with specialAttention: both take SpecialAttentionRequest and read a Boolean, and only
     * the API name differs.
     */
    @ThorApi(name = "collect.cancelSpecialCollectShop", scope = "ares", version = "1.0")
    void cancelSpecialAttention(SpecialAttentionRequest request, ThorCallback<Boolean> callback);

    @ThorApi(name = "collect.specialCollectShop", scope = "ares", version = "1.0")
    void specialAttention(SpecialAttentionRequest request, ThorCallback<Boolean> callback);

    /**
     * Two overloads reach my.followShops. This one sends a page request; the next one sends none.
     */
    @ThorApi(name = "my.followShops", scope = "ares", version = "1.0")
    void getFollowShops(BasePageRequest request, ThorCallback<ShopGroups> callback);

    /**
     * Without a request object no paging is sent, so a caller that needs a later page must use the
     * overload above.
     */
    @ThorApi(name = "my.followShops", scope = "ares", version = "1.0")
    void getFollowShops(ThorCallback<ShopGroups> callback);

    /**
     * Despite the Java name, the gateway API is my.deleteCollectShop, answered with a
     * SimpleResponse.
     */
    @ThorApi(name = "my.deleteCollectShop", scope = "ares", version = "1.0")
    void updateCollectGroupShop(UpdateCGShopRequest request, ThorCallback<SimpleResponse> callback);

    /**
     * Adding and cancelling a group favorite share RecShopRequest and ActionResponse and differ
     * only in API name.
     */
    @ThorApi(name = "collect.addGroupFavorite", scope = "ares", version = "1.0")
    void addGroupFavorite(RecShopRequest request, ThorCallback<ActionResponse> callback);

    @ThorApi(name = "collect.cancelGroupFavorite", scope = "ares", version = "1.0")
    void cancelGroupFavorite(RecShopRequest request, ThorCallback<ActionResponse> callback);

    /**
     * Reads a SimpleResponse, the same result type as updateCollectGroup and
     * updateCollectGroupShop.
     */
    @ThorApi(name = "collect.topGroupShop", scope = "ares", version = "1.0")
    void topGroupShop(TopGroupShopRequest request, ThorCallback<SimpleResponse> callback);

    @ThorApi(name = "my.updateCollectGroup", scope = "ares", version = "1.0")
    void updateCollectGroup(UpdateCollectGroupRequest request, ThorCallback<SimpleResponse> callback);

    @ThorApi(name = "collect.recommendTagName", scope = "ares", version = "1.0")
    void recommendTagName(ShopRecommendTagRequest request, ThorCallback<ShopRecommendTagResponse> callback);

    /**
     * relation.delete is at version 1.1 while most APIs here are at 1.0. A version change must be
     * made in every annotation that names the API.
     */
    @ThorApi(name = "relation.delete", scope = "ares", version = "1.1")
    void deleteFriend(ReqDeleteRelation param, ThorCallback<DeleteRelationResponse> callback);

    /**
     * my.info is at version 1.4; the same area's banner is a separate API, my.info.banner,
     * declared further down.
     */
    @ThorApi(name = "my.info", scope = "ares", version = "1.4")
    void getMyInfo(ThorCallback<MyInfoResponse> callback);

    /**
     * Sends no request, only the callback, and reads a SignInResponse.
     */
    @ThorApi(name = "my.sign", scope = "ares", version = "1.0")
    void signIn(ThorCallback<SignInResponse> callback);

    /**
     * Two overloads reach my.newFeedCount at 1.2. Changing the version on one leaves the other at
     * the old one.
     */
    @ThorApi(name = "my.newFeedCount",scope = "ares",version = "1.2")
    void newFeedCount(ThorCallback<NewFeedCountBean> callback);

    /**
     * The same counts, asked with the app's common request (the older home page's form).
     */
    @ThorApi(name = "my.newFeedCount",scope = "ares",version = "1.2")
    void newFeedCount(BaseVapRequest request, ThorCallback<NewFeedCountBean> callback);

    /**
     * Shield and unshield share ShielduserFeedRequest and ShielduserFeedBean; only the API name
     * differs.
     */
    @ThorApi(name = "feed.unShieldUserFeed",scope = "ares",version = "1.0")
    void unShieldUserFeed(ShielduserFeedRequest request, ThorCallback<ShielduserFeedBean> callback);

    @ThorApi(name = "feed.shieldUserFeed",scope = "ares",version = "1.0")
    void shieldUserFeed(ShielduserFeedRequest request, ThorCallback<ShielduserFeedBean> callback);

    /**
     * At 1.5, msg.getMsgList has the highest version among the msg APIs here (msgInfoList and
     * unReadMsgCount are 1.0, commentList 1.3).
     */
    @ThorApi(name = "msg.getMsgList",scope = "ares",version = "1.5")
    void getMsgList(MsgListRequest request, ThorCallback<MsgListResponse> callback);

    /**
     * Reads a BoolResult, the same type the visible-flag set and cancel calls use.
     */
    @ThorApi(name = "relation.updateNote",scope = "ares",version = "1.0")
    void updateNote(UpdateNoteRequest request, ThorCallback<BoolResult> callback);

    /**
     * The Java name says new friends, but the API is relation.getUserRels at version 1.1.
     */
    @ThorApi(name = "relation.getUserRels",scope = "ares",version = "1.1")
    void newFriendList(ReqNewFriendList request, ThorCallback<NewFriendListResponse> callback);

    /**
     * This and getShopCoupons are the only calls here whose callback receives a List rather than a
     * single bean.
     */
    @ThorApi(name = "coupon.getBuyerCoupons", scope = "ares", version = "1.0")
    void getBuyerCoupons(CouponMineRequest request, ThorCallback<List<CouponMineBean>> callback);

    /** Signs the buyer up for a shop's king meal (themeId, kingMealId, shopId, name, phone). */
    @ThorApi(name = "operation.kingMealSignUp", scope = "ares", version = "1.0")
    void kingMealSignUp(java.util.Map<String, String> request, ThorCallback<com.fenvolin.qualator.buyer.model.operation.CheckKingMealStatusResultBean> callback);

    /** One page of a king-meal album's shops' meals (themeId, page, limit), with the server's time. */
    @ThorApi(name = "operation.getOverloadMealList", scope = "ares", version = "1.0")
    void getKingMealList(java.util.Map<String, String> request, ThorCallback<com.fenvolin.qualator.buyer.model.operation.KingMealListResult> callback);

    /** Whether the buyer has signed up for a shop's king meal (themeId, kingMealId, shopId). */
    @ThorApi(name = "operation.kingMealIsEnroll", scope = "ares", version = "1.0")
    void kingMealIsEnroll(java.util.Map<String, String> request, ThorCallback<com.fenvolin.qualator.buyer.model.operation.KingMealIsEnrollResult> callback);

    /** Signs the buyer up for a free tasting (themeId, name, phone). */
    @ThorApi(name = "operation.freeFoodSignUp", scope = "ares", version = "1.0")
    void freeFoodSignUp(java.util.Map<String, String> request, ThorCallback<com.fenvolin.qualator.buyer.model.operation.FreeFoodSignUpResultBean> callback);

    /** A free tasting's share information with a page of its shop's goods (themeId, shopId, page, limit). */
    @ThorApi(name = "operation.getFreeFoodSignUpSuccess", scope = "ares", version = "1.0")
    void getFreeFoodSignUpSuccess(java.util.Map<String, String> request, ThorCallback<com.fenvolin.qualator.buyer.model.operation.FreeFoodSignUpSuccessBean> callback);

    /** One page of a free tasting's dishes with its theme (themeId, page, limit). */
    @ThorApi(name = "operation.getFreeFoodTasteList", scope = "ares", version = "1.0")
    void getFreeFoodTasteList(java.util.Map<String, String> request, ThorCallback<com.fenvolin.qualator.buyer.model.operation.FreeFoodTasteBean> callback);

    /** A shop's coupons, each with the buyer's receive status. */
    @ThorApi(name = "coupon.getShopCoupons", scope = "ares", version = "1.1")
    void getShopCoupons(CouponShopRequestInGood request, ThorCallback<List<CouponInfo>> callback);

    /**
     * Guest counterpart of recommendShop with the same request and result types, but it calls
     * collect.guestRecShop.
     */
    @ThorApi(name = "collect.guestRecShop", scope = "ares", version = "1.0")
    void recommendShopGuest(RecShopRequest request, ThorCallback<WeishopCollectShopBean> callback);

    /**
     * Guest counterpart of getFollowShopByGroup with the same request and result types.
     */
    @ThorApi(name = "collect.guestFollowShopByGroup", scope = "ares", version = "1.0")
    void guestFollowShopByGroup(WeiSyveVanListRequest request, ThorCallback<WeishopCollectShopBean> callback);

    /**
     * addShareNumber, addFavourNumber and cancelFavourNumber all take RecShopRequest and read
     * ActionResponse. The two favour calls form an add/cancel pair.
     */
    @ThorApi(name = "collect.addShareNumber", scope = "ares", version = "1.0")
    void addShareNumber(RecShopRequest request, ThorCallback<ActionResponse> callback);

    @ThorApi(name = "collect.addFavourNumber", scope = "ares", version = "1.0")
    void addFavourNumber(RecShopRequest request, ThorCallback<ActionResponse> callback);

    @ThorApi(name = "collect.cancelFavourNumber", scope = "ares", version = "1.0")
    void cancelFavourNumber(RecShopRequest request, ThorCallback<ActionResponse> callback);

    /**
     * search.shadeword takes no request.
     */
    @ThorApi(name = "search.shadeword", scope = "ares", version = "1.0")
    void shadeWord(ThorCallback<ShadeWordBean> callback);

    /**
     * my.follow is at version 1.8, the highest version declared here. The Java name says feed flow
     * while the request type is FeelFlowRequest.
     */
    @ThorApi(name = "my.follow", scope = "ares", version = "1.8")
    void getFeedFlow(FeelFlowRequest request, ThorCallback<FollowFeedBeanVap> callback);

    @ThorApi(name = "my.info.banner", scope = "ares", version = "1.0")
    void getMyInfoBanner(ThorCallback<MyInfoBanner> callback);

    /**
     * Reuses RecShopRequest for my.collectRecItems and reads CollectCPCItems.
     */
    @ThorApi(name = "my.collectRecItems", scope = "ares", version = "1.0")
    void collectCPCRecItems(RecShopRequest request, ThorCallback<CollectCPCItems> callback);

    /**
     * Each citywide call has its own request and result types; getCityWide's types are written
     * with their full citypage package names.
     */
    @ThorApi(name = "citywide.locations", scope = "ares", version = "1.0")
    void citywideLocations(ReqRecLocationsParam req, ThorCallback<RespLocationResult> callback);

    @ThorApi(name = "citywide.categorySearch", scope = "ares", version = "1.0")
    void citywideCategorySearch(ReqAreaShopsParam areaParams, ThorCallback<ResGetCityCategorySearchResult> callback);

    @ThorApi(name = "citywide.getArea", scope = "ares", version = "1.0")
    void getArea(TradingAreaRequest request, ThorCallback<TradingAreaResponse> callback);

    @ThorApi(name = "citywide.getCityWide", scope = "ares", version = "1.0")
    void cityGetCityWide(com.fenvolin.qualator.buyer.model.citypage.RequestParam param, ThorCallback<com.fenvolin.qualator.buyer.model.citypage.RespGetCityWideResult> callback);

    /**
     * item.getSpuDetail is declared twice. This one reads into EvaluationResponse through a
     * ThorCallback; the next reads into SpuEvaluationResponse through a BaseVapCallback, with the
     * same API and version.
     */
    @ThorApi(name = "item.getSpuDetail", scope = "ares", version = "1.0")
    void getGoodsEvaluateDetail(GetSpuDetailRequest request, ThorCallback<EvaluationResponse> callback);

    /** The same SPU evaluation, read as the SPU evaluation page's model. */
    @ThorApi(name = "item.getSpuDetail", scope = "ares", version = "1.0")
    void getSpuEvaluateDetail(GetSpuDetailRequest request, BaseVapCallback<SpuEvaluationResponse> callback);

    @ThorApi(name = "msg.msgInfoList", scope = "ares", version = "1.0")
    void msgInfoList(MsgInfoListRequest request, ThorCallback<MessageList> callback);

    @ThorApi(name = "msg.unReadMsgCount", scope = "ares", version = "1.0")
    void unReadMsgCount(ThorCallback<UnReadMsgResult> callback);

    /**
     * commentList takes a plain BasePageRequest and is at version 1.3.
     */
    @ThorApi(name = "msg.commentList", scope = "ares", version = "1.3")
    void commentList(BasePageRequest request,ThorCallback<MsgCommentsResponse> callback);

    /**
     * Both the request and response types of shop.getTags come from the request package.
     */
    @ThorApi(name="shop.getTags",scope = "ares",version = "1.0")
    void getShopTags(ShopTagReq request,ThorCallback<ShopTagResp> callback);

    /**
     * Setting and cancelling the visible flag share ShopVisibleRequest and BoolResult. Reading it
     * with getShopVisibleInPersonHomepage takes no request and returns ShopVisibleFlagResponse.
     */
    @ThorApi(name = "config.setVisibleFlag", scope = "ares", version = "1.0")
    void setShopVisibleInPersonHomePage(ShopVisibleRequest request,ThorCallback<BoolResult> callback);

    @ThorApi(name = "config.cancelVisibleFlag", scope = "ares", version = "1.0")
    void setShopInVisibleInPersonHomePage(ShopVisibleRequest request,ThorCallback<BoolResult> callback);

    @ThorApi(name = "config.getVisibleFlag", scope = "ares", version = "1.0")
    void getShopVisibleInPersonHomepage(ThorCallback<ShopVisibleFlagResponse> callback);

    @ThorApi(name = "theme.getThemeItems", scope = "ares", version = "1.0")
    void getThemeItems(ProductThemeRequest request, ThorCallback<ProductThemeBean> callback);

    /**
     * The callback parameter is named guessYouLikeResp but is an ordinary ThorCallback; the API is
     * recommend.getOrderRecommendItem.
     */
    @ThorApi(name = "recommend.getOrderRecommendItem", scope = "ares", version = "1.0")
    void guessYouLike(GuessYouLikeReq request, ThorCallback<RecommendResp> guessYouLikeResp);

    // The screens of the older vap client pass their vap callbacks (BaseVapCallback); the gateway
    // client answers them the same way.
    @ThorApi(scope = "ares", name = "huitouke.getListBuyItems", version = "1.0")
    void getListBuyItems(Object request, BaseVapCallback<com.fenvolin.qualator.buyer.backuser.bean.BackBuyListResponse> callback);

    /**
     * These annotations list scope before name, which Java treats the same as the
     * name-scope-version order used above.
     */
    @ThorApi(scope = "ares", name = "huitouke.getSayingDetail", version = "1.0")
    void getBackUserDetail(com.fenvolin.qualator.buyer.backuser.bean.BackUserDetailRequest request, BaseVapCallback<com.fenvolin.qualator.buyer.backuser.bean.BackUserDetailResponse> callback);

    @ThorApi(scope = "ares", name = "huitouke.getCommentList", version = "1.0")
    void getBackUserComments(com.fenvolin.qualator.buyer.backuser.bean.BackUserCommentRequest request, BaseVapCallback<com.fenvolin.qualator.buyer.backuser.bean.BackUserCommentResponse> callback);

    /**
     * Adding and cancelling a comment each have their own request and response types.
     */
    @ThorApi(scope = "ares", name = "huitouke.addComment", version = "1.0")
    void addBackUserComment(com.fenvolin.qualator.buyer.backuser.bean.BackUserAddCommentRequest request, BaseVapCallback<com.fenvolin.qualator.buyer.backuser.bean.BackUserAddCommentResponse> callback);

    @ThorApi(scope = "ares", name = "huitouke.cancelComment", version = "1.0")
    void cancelBackUserComment(com.fenvolin.qualator.buyer.backuser.bean.BackUserCancelCommentRequest request, BaseVapCallback<com.fenvolin.qualator.buyer.backuser.bean.BackUserCancelCommentResponse> callback);

    /**
     * Both favour calls take BackUserPraiseRequest, but cancelling reads
     * BackUserCancelPraiseResponse instead of BackUserPraiseResponse.
     */
    @ThorApi(scope = "ares", name = "huitouke.addFavour", version = "1.0")
    void addBackUserFavour(com.fenvolin.qualator.buyer.backuser.bean.BackUserPraiseRequest request, BaseVapCallback<com.fenvolin.qualator.buyer.backuser.bean.BackUserPraiseResponse> callback);

    @ThorApi(scope = "ares", name = "huitouke.cancelFavour", version = "1.0")
    void cancelBackUserFavour(com.fenvolin.qualator.buyer.backuser.bean.BackUserPraiseRequest request, BaseVapCallback<com.fenvolin.qualator.buyer.backuser.bean.BackUserCancelPraiseResponse> callback);

    /**
     * The only call in scope vcart. Its result is typed Object, so the callback receives no
     * specific bean.
     */
    @ThorApi(scope = "vcart", name = "addCart", version = "1.0")
    void addCartCommodityDetail(com.fenvolin.qualator.buyer.request.AddShoppingCartRequest request, BaseVapCallback<Object> callback);

    /**
     * feed.getTagDetail goes through a BaseVapCallback and is read into FocusTagDetail.
     */
    @ThorApi(scope = "ares", name = "feed.getTagDetail", version = "1.0")
    void getTagDetail(com.fenvolin.qualator.buyer.request.FeedSearchByTagRequest request, BaseVapCallback<com.fenvolin.qualator.buyer.model.feed.FocusTagDetail> callback);

    /** An author's dynamics, a page at a time, with the author and what the user is to them. */
    @ThorApi(scope = "ares", name = "feed.getUserFeed", version = "1.0")
    void feedGetUserFeed(com.fenvolin.qualator.buyer.model.userfeeds.ReqGetUserFeedsParam request, BaseVapCallback<com.fenvolin.qualator.buyer.model.userfeeds.RespGetUserFeedsResult> callback);

    /** The signed-in user's own dynamics, in the same form. */
    @ThorApi(scope = "ares", name = "feed.getUserMineFeed", version = "1.0")
    void feedGetUserMineFeed(com.fenvolin.qualator.buyer.model.userfeeds.ReqGetUserMineFeedsParam request, BaseVapCallback<com.fenvolin.qualator.buyer.model.userfeeds.RespGetUserFeedsResult> callback);

    /**
     * As with getListBuyItems, the request is typed Object, so any value compiles as the request
     * for app.dialog.
     */
    @ThorApi(scope = "ares", name = "app.dialog", version = "1.0")
    void homeDailog(Object request, BaseVapCallback<com.fenvolin.qualator.buyer.sybeza.data.ThemResponse> callback);

    /**
     * The receiver of a paid order, for the pay result page.
     */
    @ThorApi(scope = "ares", name = "pay.getPayInfo", version = "1.0")
    void payGetPayInfo(com.fenvolin.qualator.buyer.request.ReqPayInfo request, ThorCallback<com.fenvolin.qualator.buyer.model.pay.PayInfoResult> callback);


    /**
     * search.shopRelate uses a BaseVapCallback, unlike the two faith-scope searches that end this
     * interface, which use ThorCallback.
     */
    @ThorApi(name = "search.shopRelate", scope = "ares", version = "1.0")
    void getShopRelate(ShopRelateRequest request, BaseVapCallback<ShopRelateResponse> callback);

    /** The shops that sell an SPU, by the page of the SPU's goods search results. */
    @ThorApi(name = "search.spuSubPage", scope = "ares", version = "1.0")
    void searchItemsInSPU(com.fenvolin.qualator.buyer.model.search.ReqItemForSpuSubPageParam request,
                          com.fenvolin.qualator.buyer.vap.LoadCallBack<com.fenvolin.qualator.buyer.model.search.ResultSearchSubPageItemDO> callback);

    /** The goods search of the older search results: the search.item that the routed search asks. */
    @ThorApi(name = "search.item", scope = "faith", version = "2.6")
    void searchItem(Map<String, Object> params, ThorCallback<com.fenvolin.qualator.buyer.model.productsearch.RespSearchItemResult> callback);

    /** The shop search of the older search results: the same search.shop that the search page asks. */
    @ThorApi(name = "search.shop", scope = "faith", version = "2.0")
    void searchSearchShop(ShopSearchParam request, ThorCallback<ShopSearchResult> callback);
}
