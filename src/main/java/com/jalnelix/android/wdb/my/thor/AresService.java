package com.jalnelix.android.wdb.my.thor;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.wdb.business.common.recommend.model.request.GuessYouLikeReq;
import com.jalnelix.android.wdb.my.thor.model.collect.CountItemFeedResponse;
import com.jalnelix.android.wdb.my.thor.model.collect.DownPriceProductBean;
import com.jalnelix.android.wdb.my.thor.model.collect.DynamicDetailResponse;
import com.jalnelix.android.wdb.my.thor.model.collect.FavProductBean;
import com.jalnelix.android.wdb.my.thor.model.collect.GroupListResponse;
import com.jalnelix.android.wdb.my.thor.model.collect.NoticeResponse;
import com.jalnelix.android.wdb.my.thor.model.collect.ShopListResponse;
import com.jalnelix.android.wdb.my.thor.request.RecShopRequestV2;
import com.jalnelix.android.wdb.im.thor.model.RecommendShopResponse;
import com.jalnelix.android.wdb.homepage.result.FollowUsersResponse;
import com.jalnelix.android.wdb.my.thor.model.collect.MineCircleResponse;
import com.jalnelix.android.wdb.my.thor.model.collect.MineWalletResponse;
import com.jalnelix.android.wdb.my.thor.model.guessyoulike.RecommendRespV2;
import com.jalnelix.android.wdb.my.thor.model.my.BoolResult;
import com.jalnelix.android.wdb.my.thor.model.my.MedusaUserInfo;
import com.jalnelix.android.wdb.my.thor.model.my.MyInfoResponse;
import com.jalnelix.android.wdb.my.thor.model.search.ShadeWordBean;
import com.fenvolin.qualator.buyer.model.user.CouponMineBean;
import com.fenvolin.qualator.buyer.request.BasePageRequest;
import com.fenvolin.qualator.buyer.request.CouponMineRequest;
import com.jalnelix.android.wdb.my.thor.request.GetFavProductRequest;
import com.jalnelix.android.wdb.my.thor.request.MineCircleReq;
import com.jalnelix.android.wdb.my.thor.request.MineWalletReq;
import com.jalnelix.android.wdb.my.thor.request.UpdateNoteRequest;

import com.fenvolin.qualator.buyer.model.feed.ShielduserFeedBean;
import com.fenvolin.qualator.buyer.model.CreateClassifyResponse;
import com.fenvolin.qualator.buyer.model.MoveClassifyResponse;
import com.fenvolin.qualator.buyer.model.ReqCreateClassifyBean;
import com.fenvolin.qualator.buyer.model.SimpleResponse;
import com.fenvolin.qualator.buyer.model.BoolSuccessResult;
import com.fenvolin.qualator.buyer.model.collectshop.InvalidGroups;
import com.fenvolin.qualator.buyer.model.collectshop.ShopGroups;
import com.fenvolin.qualator.buyer.model.collectshop.ShopRecommendTagResponse;
import com.fenvolin.qualator.buyer.request.ShopRecommendTagRequest;
import com.fenvolin.qualator.buyer.request.ShopTagReq;
import com.fenvolin.qualator.buyer.request.ShopTagResp;
import com.jalnelix.android.wdb.shop.response.ShopPromotionResponse;
import com.fenvolin.qualator.buyer.request.SpecialAttentionRequest;
import com.fenvolin.qualator.buyer.request.UpdateCollectGroupRequest;
import com.fenvolin.qualator.buyer.request.UpdateShopToClassifyRequest;
import com.jalnelix.android.wdb.im.ui.model.AdParam;

import com.fenvolin.qualator.buyer.model.collectshop.ActionResponse;
import com.fenvolin.qualator.buyer.model.collectshop.WeishopCollectShopBean;
import com.fenvolin.qualator.buyer.model.feed.CollectShopsBean;
import com.fenvolin.qualator.buyer.request.RecShopRequest;
import com.fenvolin.qualator.buyer.request.TopGroupShopRequest;
import com.fenvolin.qualator.buyer.request.WeiSyveVanListRequest;
import com.jalnelix.android.wdb.my.thor.model.collect.OtherSyveVanResponse;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The gateway calls of the My part: the My page, collections, followed shops and coupons. The
 * response type of each call is the type argument of its callback.
 */
public interface AresService {

    /** The counts and entries of the My page header. */
    @ThorApi(scope = "ares", name = "buyer.myInfo", version = "1.0")
    void getMyInfo(Map<String, Object> params, ThorCallback<MyInfoResponse> callback);

    /** Users by id; options selects the parts of the user that come back. */
    @ThorApi(scope = "ares", name = "user.getUserInfo", version = "1.0")
    void getUserInfo(Map<String, String> params, ThorCallback<MedusaUserInfo> callback);

    /** The shaded keyword of the search box. */
    @ThorApi(scope = "ares", name = "search.shadeWord", version = "1.0")
    void shadeWord(ThorCallback<ShadeWordBean> callback);

    /** The wallet entrances. */
    @ThorApi(scope = "ares", name = "buyer.wallet", version = "1.0")
    void getWallet(MineWalletReq request, ThorCallback<MineWalletResponse> callback);

    /** The circles the user joined, a page at a time. */
    @ThorApi(scope = "ares", name = "circle.listJoined", version = "1.0")
    void listJoinedCircles(MineCircleReq request, ThorCallback<MineCircleResponse> callback);

    /** "Guess you like" items, a page at a time. */
    @ThorApi(scope = "ares", name = "recommend.guessULikeNewest", version = "1.0")
    void guessULikeNewest(GuessYouLikeReq request, ThorCallback<RecommendRespV2> callback);

    /** The unpaid-order tip, handed back as the raw JSON body. */
    @ThorApi(scope = "ares", name = "order.unpaidTip", version = "1.0")
    void getOrderTipInfo(Map<String, String> params, ThorCallback<String> callback);

    /** Clears the dot of the wallet entry. */
    @ThorApi(scope = "ares", name = "buyer.wallet.clickPoint", version = "1.0")
    void clickPoint();

    /** Reports a tap on a wallet entrance (infoId, bubbleStyle, from). */
    @ThorApi(scope = "ares", name = "buyer.wallet.clickEntrance", version = "1.0")
    void reportClickEntrance(Map<String, Object> params);

    /** Saves the note the user keeps for another user. */
    @ThorApi(scope = "ares", name = "relation.updateNote", version = "1.0")
    void updateNote(UpdateNoteRequest request, ThorCallback<BoolResult> callback);

    /** A page of the collected products. */
    @ThorApi(scope = "ares", name = "collect.itemList", version = "1.0")
    void getCollectItems(GetFavProductRequest request, ThorCallback<FavProductBean> callback);

    /** The collected products whose price dropped. */
    @ThorApi(scope = "ares", name = "collect.priceReduceItems", version = "1.0")
    void priceReduceItems(GetFavProductRequest request, ThorCallback<DownPriceProductBean> callback);

    /** "Guess you like" for the collections page (page, source, itemInfo). */
    @ThorApi(scope = "ares", name = "recommend.guessULike", version = "1.4")
    void guessULike14(Map<String, Object> params, ThorCallback<RecommendRespV2> callback);

    /** How many updates the collected products have. */
    @ThorApi(scope = "ares", name = "collect.countItemFeed", version = "1.0")
    void countItemFeed(ThorCallback<CountItemFeedResponse> callback);

    /** A page of updates (promotions) of the collected items. */
    @ThorApi(scope = "ares", name = "collect.itemFeedList", version = "1.0")
    void itemFeedList(BasePageRequest request, ThorCallback<DynamicDetailResponse> callback);

    /** A page of the buyer's coupons. */
    @ThorApi(scope = "ares", name = "coupon.getBuyerCoupons", version = "1.0")
    void getBuyerCoupons(CouponMineRequest request, ThorCallback<List<CouponMineBean>> callback);

    /** The user's shop groups. */
    @ThorApi(scope = "ares", name = "collect.groupList", version = "1.0")
    void groupList(ThorCallback<GroupListResponse> callback);

    /** The collected shops that have news. */
    @ThorApi(scope = "ares", name = "collect.shopUpdateNotice", version = "1.0")
    void shopUpdateNotice(ThorCallback<NoticeResponse> callback);

    /** A page of the shops the user follows (page, limit). */
    @ThorApi(scope = "ares", name = "collect.shopList", version = "1.0")
    void shopList(BasePageRequest request, ThorCallback<ShopListResponse> callback);

    /** A page of the followed shops of one filter (type: special, often, new, promotion). */
    @ThorApi(scope = "ares", name = "collect.conditionShopList", version = "1.0")
    void conditionShopList(HashMap<String, Object> params, ThorCallback<ShopListResponse> callback);

    /** Shops recommended under the followed lists, a page at a time. */
    @ThorApi(scope = "ares", name = "collect.recommendShop", version = "2.0")
    void recommendShopV2(RecShopRequestV2 request, ThorCallback<RecommendShopResponse> callback);

    /** A page of the users the user follows. */
    @ThorApi(scope = "ares", name = "user.getFollowUser", version = "1.0")
    void getFollowUsers(Map<String, Object> params, ThorCallback<FollowUsersResponse> callback);

    /** A page of the users the user marks as special follows. */
    @ThorApi(scope = "ares", name = "collect.specialCollectUser", version = "1.0")
    void getSpecialCollectUser(HashMap<String, Object> params, ThorCallback<FollowUsersResponse> callback);

    /** Marks a followed shop as a special follow. */
    @ThorApi(scope = "ares", name = "collect.specialCollectShop", version = "1.0")
    void specialAttention(SpecialAttentionRequest request, ThorCallback<Boolean> callback);

    /** Takes the special follow off a shop. */
    @ThorApi(scope = "ares", name = "collect.cancelSpecialCollectShop", version = "1.0")
    void cancelSpecialAttention(SpecialAttentionRequest request, ThorCallback<Boolean> callback);

    /** Hides a followed shop's or user's dynamics from the feed. */
    @ThorApi(scope = "ares", name = "feed.shieldUserFeed", version = "1.0")
    void shieldUserFeed(Map<String, String> params, ThorCallback<ShielduserFeedBean> callback);

    /** Shows a followed shop's or user's dynamics again. */
    @ThorApi(scope = "ares", name = "feed.unShieldUserFeed", version = "1.0")
    void unShieldUserFeed(Map<String, String> params, ThorCallback<ShielduserFeedBean> callback);

    /** Follows a user. */
    @ThorApi(scope = "ares", name = "collect.collectUser", version = "1.0")
    void collectUser(Map<String, String> params, ThorCallback<Object> callback);

    /** Unfollows a user. */
    @ThorApi(scope = "ares", name = "collect.cancelCollectUser", version = "1.0")
    void unCollectUser(Map<String, String> params, ThorCallback<Object> callback);

    /** Reports the paid click of an advertised shop's goods. */
    @ThorApi(scope = "mclaren", name = "deduct.cpc", version = "1.0")
    void searchCartCpcDeduct(AdParam adParam);

    /** Makes a shop group of the buyer's. */
    @ThorApi(scope = "ares", name = "collect.createGroup", version = "1.0")
    void createClassify(ReqCreateClassifyBean request, ThorCallback<CreateClassifyResponse> callback);

    /** Follows a shop into a group, or moves a followed shop from originalGroupId to groupId. */
    @ThorApi(scope = "ares", name = "join.collectGroup", version = "1.0")
    void moveShopClassify(UpdateShopToClassifyRequest request, ThorCallback<MoveClassifyResponse> callback);

    /** Changes a group's name, picture, description or visibility. */
    @ThorApi(scope = "ares", name = "my.updateCollectGroup", version = "1.0")
    void updateCollectGroup(UpdateCollectGroupRequest request, ThorCallback<SimpleResponse> callback);

    /** The buyer's shop groups, each with its shops. */
    @ThorApi(scope = "ares", name = "collect.followShopGroups", version = "1.0")
    void getFollowShops(ThorCallback<ShopGroups> callback);

    /** A page of the buyer's shop groups, each with its shops (page, limit). */
    @ThorApi(scope = "ares", name = "collect.followShopGroups", version = "1.0")
    void getFollowShops(BasePageRequest request, ThorCallback<ShopGroups> callback);

    /** A page of the shop groups of others that the buyer follows (page, limit). */
    @ThorApi(scope = "ares", name = "my.favoriteFollowShops", version = "1.0")
    void getFavoriteFollowShops(BasePageRequest request, ThorCallback<ShopGroups> callback);

    /** A page of the followed groups that were deleted or made private since (page, limit). */
    @ThorApi(scope = "ares", name = "collect.getFailureCollect", version = "1.0")
    void getFailureCollect(BasePageRequest request, ThorCallback<InvalidGroups> callback);

    /** Drops the followed groups that were deleted or made private. */
    @ThorApi(scope = "ares", name = "collect.delFailureCollectGroup", version = "1.0")
    void delFailureCollectGroup(ThorCallback<BoolSuccessResult> callback);

    /** The words a shop's promotion shows beside its follow (shopId). */
    @ThorApi(scope = "ares", name = "collect.shopPromotion", version = "1.0")
    void shopPromotion(HashMap<String, Object> params, ThorCallback<ShopPromotionResponse> callback);

    /** Group names suggested for a shop. */
    @ThorApi(scope = "ares", name = "collect.recommendTagName", version = "1.0")
    void recommendTagName(ShopRecommendTagRequest request, ThorCallback<ShopRecommendTagResponse> callback);

    /** A shop's tags. */
    @ThorApi(scope = "ares", name = "shop.getTags", version = "1.0")
    void getShopTags(ShopTagReq request, ThorCallback<ShopTagResp> callback);

    /** A page of the shops of one of the buyer's groups, with the group's header. */
    @ThorApi(scope = "ares", name = "my.getFollowShopByGroup", version = "1.0")
    void getFollowShopByGroup(WeiSyveVanListRequest request, ThorCallback<WeishopCollectShopBean> callback);

    /** A page of the shops of someone's group (userId, groupId), with the group's header. */
    @ThorApi(scope = "ares", name = "collect.guestFollowShopByGroup", version = "1.0")
    void guestGroupShopList(WeiSyveVanListRequest request, ThorCallback<OtherSyveVanResponse> callback);

    /** Shops recommended for a group of the buyer's. */
    @ThorApi(scope = "ares", name = "collect.recommendShop", version = "1.0")
    void recommendShop(RecShopRequest request, ThorCallback<WeishopCollectShopBean> callback);

    /** Other users' groups recommended beside a group. */
    @ThorApi(scope = "ares", name = "collect.recommendCollect", version = "1.0")
    void recommendShopNoSelf(RecShopRequest request, ThorCallback<CollectShopsBean> callback);

    /** A page of shops recommended under someone's group. */
    @ThorApi(scope = "ares", name = "collect.guestRecShop", version = "1.0")
    void recommendShopGuest(RecShopRequest request, ThorCallback<OtherSyveVanResponse> callback);

    @ThorApi(scope = "ares", name = "collect.addShareNumber", version = "1.0")
    void addShareNumber(RecShopRequest request, ThorCallback<ActionResponse> callback);

    @ThorApi(scope = "ares", name = "collect.addFavourNumber", version = "1.0")
    void addFavourNumber(RecShopRequest request, ThorCallback<ActionResponse> callback);

    @ThorApi(scope = "ares", name = "collect.cancelFavourNumber", version = "1.0")
    void cancelFavourNumber(RecShopRequest request, ThorCallback<ActionResponse> callback);

    @ThorApi(scope = "ares", name = "collect.addGroupFavorite", version = "1.0")
    void addGroupFavorite(RecShopRequest request, ThorCallback<ActionResponse> callback);

    @ThorApi(scope = "ares", name = "collect.cancelGroupFavorite", version = "1.0")
    void cancelGroupFavorite(RecShopRequest request, ThorCallback<ActionResponse> callback);

    /** Puts a shop first in its group. */
    @ThorApi(scope = "ares", name = "collect.topGroupShop", version = "1.0")
    void topGroupShop(TopGroupShopRequest request, ThorCallback<SimpleResponse> callback);
}
