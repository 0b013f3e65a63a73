/*
 * Declares the remote calls that the chat module uses. Each method is bound to a server endpoint
 * by its @ThorApi scope, name and version. Callers obtain an implementation through
 * ThorManager.getService, as IMBlockListActivity does, and get results asynchronously through the
 * callback's onSuccess or onFailure. The interface holds no state and its methods need no
 * particular call order. Many methods take a Map, so the request fields are whatever keys the
 * caller puts in it rather than fixed by a model class, and searchCartCpcDeduct takes no callback,
 * so its caller never learns the outcome.
 */
package com.jalnelix.android.wdb.im.thor;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendResp;
import com.jalnelix.android.wdb.im.thor.model.ActivityBean;
import com.jalnelix.android.wdb.im.thor.model.ActivityListReq;
import com.fenvolin.qualator.buyer.request.BasePageRequest;
import com.jalnelix.android.wdb.im.thor.model.BlockListResponse;
import com.jalnelix.android.wdb.im.thor.model.BooleanResponse;
import com.jalnelix.android.wdb.im.thor.model.CreatePayGatherResponse;
import com.fenvolin.qualator.buyer.model.DeleteRelationResponse;
import com.fenvolin.qualator.buyer.model.box.GetInvitUrlResp;
import com.fenvolin.qualator.buyer.model.box.IMBackUserResponse;
import com.fenvolin.qualator.buyer.model.IMResult;
import com.jalnelix.android.wdb.im.thor.model.IsFollowedReq;
import com.jalnelix.android.wdb.im.thor.model.IsFollowedRes;
import com.jalnelix.android.wdb.im.thor.model.MsgBuytipsResponse;
import com.jalnelix.android.wdb.im.thor.model.MsgCommentsResponse;
import com.jalnelix.android.wdb.im.thor.model.NewFriendListResponse;
import com.jalnelix.android.wdb.im.thor.model.RecommendShopResponse;
import com.fenvolin.qualator.buyer.model.ReqDeleteRelation;
import com.fenvolin.qualator.buyer.model.ReqNewFriendList;
import com.jalnelix.android.wdb.im.thor.model.ResConfigReq;
import com.jalnelix.android.wdb.im.thor.model.ResConfigRes;
import com.jalnelix.android.wdb.im.thor.model.SuccessResponse;
import com.jalnelix.android.wdb.im.thor.model.UserStatusRes;
import com.jalnelix.android.wdb.im.thor.model.ads.ADSRecommendParams;
import com.jalnelix.android.wdb.im.thor.model.ads.ADSRecommendReq;
import com.jalnelix.android.wdb.im.thor.model.ads.ADSRecommendResp;
import com.jalnelix.android.wdb.im.thor.model.ads.ADSRecommendResult;
import com.jalnelix.android.wdb.im.thor.model.follow.FollowFeedResponse;
import com.jalnelix.android.wdb.im.ui.model.AdParam;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天相关,ares系列接口
 */
public interface AresService {

    /**
     * 获取买家关注
     */
    @ThorApi(scope = "ares", name = "msg.buyerFavourList", version = "1.0")
    void buyerFavourList(BasePageRequest request, ThorCallback<FollowFeedResponse> callback);

    /**
     * 获取评论
     */
    @ThorApi(scope = "ares", name = "msg.commentList", version = "1.3")
    void commentList(final BasePageRequest request, ThorCallback<MsgCommentsResponse> callback);

    /**
     * 获取人气
     */
    @ThorApi(scope = "ares", name = "msg.populartity", version = "1.0")
    void populartity(BasePageRequest request, ThorCallback<MsgBuytipsResponse> callback);

    /**
     * 获取小程序URL_Scheme
     */
    @ThorApi(scope = "wxapp", name = "wx.generateOpenLink", version = "2.0")
    void getMPURLScheme(Map<String, String> params, ThorCallback<String> callback);


    /**
     * 查询关系
     */
    @ThorApi(scope = "ares", name = "relation.getUserRels", version = "1.1")
    void newFriendList(ReqNewFriendList req, ThorCallback<NewFriendListResponse> resCallback);

    /**
     * 删除好友
     */
    @ThorApi(scope = "ares", name = "relation.delete", version = "1.1")
    void deleteFriend(ReqDeleteRelation req, ThorCallback<DeleteRelationResponse> resCallback);

    /**
     * 添加屏蔽
     */
    @ThorApi(scope = "ares", name = "im.addShielding", version = "1.0")
    void addShielding(Map<String, Object> params, ThorCallback<BooleanResponse> resCallback);

    /**
     * 解除屏蔽
     */
    @ThorApi(scope = "imrelation", name = "block.delete", version = "1.0")
    void delShielding(Map<String, Object> params, ThorCallback<BooleanResponse> resCallback);

    /**
     * 获取屏蔽列表
     */
    @ThorApi(scope = "ares", name = "im.getShieldingList", version = "1.0")
    void getShieldingList(ThorCallback<BlockListResponse> callback);

    /**
     * "我"\"对方"好友状态
     */
    @ThorApi(scope = "space", name = "group.userGroupList", version = "1.0")
    void userStatus(Map<String, String> params, ThorCallback<UserStatusRes> req);

    /**
     * 更新公告已读状态
     */
    @ThorApi(scope = "torches", name = "group.updateNoticeReadStatus", version = "1.0")
    void updateNoticeReadStatus(Map<String, String> params, ThorCallback<Boolean> callback);

    /**
     * 获取卖家以及买家自己的imid
     */
    @Deprecated
    @ThorApi(scope = "ares", name = "shop.getSellerIMId", version = "1.1")
    void getSellerIMId(Map<String, Object> params, ThorCallback<IMResult> resCallback);

    /**
     * 创建微支付信息
     */
    @ThorApi(scope = "bjtrade", name = "CreateWeiPayInfo", version = "2.0")
    void createWeiPayInfo(Map<String,Object> params, ThorCallback<CreatePayGatherResponse> callback);


    /**
     * 微店直通车
     */
    @ThorApi(scope = "mclaren", name = "deduct.cpc", version = "1.0")
    void searchCartCpcDeduct(AdParam adParam);




    /**
     * Endpoint huitouke.getUserPermission in the ares scope; the request is the caller's map as
     * given, and the reply arrives as an IMBackUserResponse.
     */
    @ThorApi(scope = "ares", name = "huitouke.getUserPermission", version = "1.0")
    void getUserPermission(Map<String,Object> params,ThorCallback<IMBackUserResponse> resCallback);

    /**
     * Takes a typed ActivityListReq, and the callback receives a plain List of ActivityBean, so
     * the reply carries no page flag like the lastPage field in RecommendShopResponse.
     */
    @ThorApi(scope = "circle", name = "group.activityList", version = "1.0")
    void activityList(ActivityListReq activityListReq, ThorCallback<List<ActivityBean>> resCallback);

    /**
     * The success value is a raw String, so each caller must interpret the result itself rather
     * than read a typed model.
     */
    @ThorApi(scope = "space", name = "group.setGroupTop", version = "1.0")
    void setGroupTop(Map<String,Object> params,ThorCallback<String> resCallback);

    /**
     * Same ares scope as the relation calls above; the request keys come from the caller's map and
     * the reply is parsed as GetInvitUrlResp.
     */
    @ThorApi(scope = "ares", name = "relation.invitationUrl", version = "1.0")
    void getInvitationUrl(Map<String,Object> params,ThorCallback<GetInvitUrlResp> resCallback);

    /**
     * Shares the circle scope with activityList, but unlike it returns a single ResConfigRes
     * object rather than a list.
     */
    @ThorApi(scope = "circle", name = "group.resConfig", version = "1.0")
    void resConfig(ResConfigReq resConfigReq, ThorCallback<ResConfigRes> resCallback);


    /**
     * 关注
     */
    @ThorApi(scope = "ares", name = "collect.collectUser", version = "1.0")
    void collectUser(HashMap<String, Object> params, ThorCallback<SuccessResponse> callback);

    /**
     * 取消关注
     */
    @ThorApi(scope = "ares", name = "collect.cancelCollectUser", version = "1.0")
    void cancelCollectUser(HashMap<String, Object> params, ThorCallback<SuccessResponse> callback);

    /**
     * 查询用户是否已关注
     */
    @ThorApi(scope = "archer", name = "isFollowed", version = "1.0")
    void isFollowed(IsFollowedReq isFollowedReq, ThorCallback<IsFollowedRes> callback);

    /**
     * ads推荐
     */
    @ThorApi(scope = "warlock", name = "recommend.guessULike", version = "1.2")
    void recommendADSList(ADSRecommendParams params, ThorCallback<ADSRecommendResult> callback);


    /**
     * Same warlock scope and endpoint name as recommendADSList, but at version 1.7, and the same
     * endpoint name is also declared under ares at version 1.0; the wildcard callback type accepts
     * a callback declared for any RecommendResp subclass.
     */
    @ThorApi(scope = "warlock", name = "recommend.guessULike", version = "1.7")
    void guessYouLikeNewest(HashMap<String, Object> params, ThorCallback<?extends RecommendResp> callback);


    /**
     * 猜你喜欢
     */
    @ThorApi(scope = "ares", name = "recommend.guessULike", version = "1.0")
    void adsRecommendList(ADSRecommendReq params, ThorCallback<ADSRecommendResp> callback);

    /**
     * Like guessYouLikeNewest, the wildcard lets a caller pass a callback typed for a
     * RecommendShopResponse subclass instead of the base class.
     */
    @ThorApi(scope = "warlock", name = "recommend.simShopList", version = "1.0")
    void simShopList(HashMap<String,Object> params, ThorCallback<?extends RecommendShopResponse> callback);

    /**
     * Unlike the Object-valued maps above, this call takes String-to-String parameters, and it
     * reports success only as a raw String.
     */
    @ThorApi(scope = "octopus", name = "octopus.batchUpdatePushSwitch", version = "1.0")
    void batchUpdatePushSwitch(HashMap<String, String> param, ThorCallback<String> thorCallback);

}
