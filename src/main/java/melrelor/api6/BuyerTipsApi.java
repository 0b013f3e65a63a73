/*
 * Declares the buyer-experience calls as annotated interface methods. Each ThorApi annotation
 * gives a scope, a call name and a version, and the first argument carries the request. The result
 * arrives later through a ThorCallback typed with the expected response, so every method returns
 * void. Most calls are in the community scope, and the rest go to faith, ares and mclaren. Two
 * call names, contentCard and recContentList, are each bound to two methods that read the reply
 * into different response types.
 */
package melrelor.api6;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.wdb.buyertip.bean.request.BackUserPraiseRequest;
import com.jalnelix.android.wdb.buyertip.bean.request.BuyerTipsCardRequest;
import com.jalnelix.android.wdb.buyertip.bean.request.BuyerTipsFeedCardRequest;
import com.jalnelix.android.wdb.buyertip.bean.request.BuyerTipsFollowRequest;
import com.jalnelix.android.wdb.buyertip.bean.request.BuyerTipsHomeListRequest;
import com.jalnelix.android.wdb.buyertip.bean.request.BuyerTipsListRequest;
import com.jalnelix.android.wdb.buyertip.bean.request.BuyerTipsPraiseRequest;
import com.jalnelix.android.wdb.buyertip.bean.request.BuyerTipsPrivacyRequest;
import com.jalnelix.android.wdb.buyertip.bean.request.BuyerTipsRequest;
import com.jalnelix.android.wdb.buyertip.bean.request.BuyerTipsTagRequest;
import com.jalnelix.android.wdb.buyertip.bean.request.DeductCpcRequest;
import com.jalnelix.android.wdb.buyertip.bean.response.BackUserCancelPraiseResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.BackUserPraiseResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsCardResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsFeedCardResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsFeedCardTagsResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsFollowResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsHomeLikeListResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsHomeListResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsListResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsMPFeedResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsMPRecFeedResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsPraiseResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsPrivacyResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.ShadowWordResponse;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.TipsDetailHead;

import java.util.Map;

public interface BuyerTipsApi {

        /**
         * Bound to the queryByTag call at version 1.1, not to a call named after the method.
         * queryByTagLike takes the same request type but uses version 1.0 and reads a different
         * response type.
         */
        @ThorApi(scope = "community", name = "buyerExperience.queryByTag", version = "1.1")
        void getRecExperienceList(BuyerTipsHomeListRequest request, ThorCallback<BuyerTipsHomeListResponse> callback);

        /**
         * Uses the plain list request and response types, not the home-list types used by the tag
         * queries.
         */
        @ThorApi(scope = "community", name = "buyerExperience.recExperienceList", version = "1.1")
        void recExperienceList(BuyerTipsListRequest request, ThorCallback<BuyerTipsListResponse> callback);

        /**
         * 查询猜你喜欢
         */
        @ThorApi(scope = "community", name = "buyerExperience.queryByTagLike", version = "1.0")
        void queryByTagLike(BuyerTipsHomeListRequest request, ThorCallback<BuyerTipsHomeLikeListResponse> callback);

        /**
         * 买家导购内容卡
         */
        @ThorApi(scope = "community", name = "buyerExperience.contentCard", version = "1.1")
        void getContentCard(BuyerTipsTagRequest request, ThorCallback<BuyerTipsFeedCardTagsResponse> callback);

        /**
         * Uses the same contentCard call and version as getContentCard. It sends a feed-card
         * request instead and parses the reply as BuyerTipsMPRecFeedResponse, so pick the method
         * by the request and response shape the caller needs.
         */
        @ThorApi(scope = "community", name = "buyerExperience.contentCard", version = "1.1")
        void getContentCardMp(BuyerTipsFeedCardRequest request, ThorCallback<BuyerTipsMPRecFeedResponse> callback);

        /**
         * 获取买家导购详情
         */
        @ThorApi(scope = "community", name = "buyerExperience.read", version = "1.0")
        void readTips(BuyerTipsRequest request, ThorCallback<TipsDetailHead> callback);

        @ThorApi(scope = "community", name = "buyerExperience.detailcard", version = "1.0")
        void getDetailCard(BuyerTipsCardRequest request, ThorCallback<BuyerTipsCardResponse> callback);

        /**
         * getRecContentList and getRecContentListMp send the same request type to recContentList.
         * They differ only in the response type the callback receives.
         */
        @ThorApi(scope = "community", name = "buyerExperience.recContentList", version = "1.0")
        void getRecContentList(BuyerTipsFeedCardRequest request, ThorCallback<BuyerTipsFeedCardResponse> callback);

        @ThorApi(scope = "community", name = "buyerExperience.recContentList", version = "1.0")
        void getRecContentListMp(BuyerTipsFeedCardRequest request, ThorCallback<BuyerTipsMPFeedResponse> callback);

        /**
         * recByShop, validateItemPraise and getRecCard take a plain string map, so the caller sets
         * the keys the call expects, not a request class.
         */
        @ThorApi(scope = "community", name = "buyerExperience.recByShop", version = "1.0")
        void recByShop(Map<String, String> request, ThorCallback<BuyerTipsMPRecFeedResponse> callback);

        /**
         * 点赞
         */
        @ThorApi(scope = "community", name = "buyerExperience.praise", version = "1.0")
        void praise(BuyerTipsPraiseRequest request, ThorCallback<BuyerTipsPraiseResponse> callback);

        /**
         * 取消点赞
         */
        @ThorApi(scope = "community", name = "buyerExperience.cancelPraise", version = "1.0")
        void cancelPraise(BuyerTipsPraiseRequest request, ThorCallback<BuyerTipsPraiseResponse> callback);

        /**
         * The reply is handed over as an untyped fastjson JSONObject, so callers read its fields
         * by name.
         */
        @ThorApi(scope = "community", name = "buyerExperience.validateItemPraise", version = "1.0")
        void validateItemPraise(Map<String, String> request, ThorCallback<JSONObject> callback);

        @ThorApi(scope = "community", name = "buyerExperience.recCard", version = "1.0")
        void getRecCard(Map<String, String> request, ThorCallback<BuyerTipsMPRecFeedResponse> callback);

        /**
         * Takes no request argument; only the callback is passed.
         */
        @ThorApi(scope = "faith", name = "search.hotRecShadowWord", version = "1.0")
        void getHotShadowWord(ThorCallback<ShadowWordResponse> callback);

        /**
         * cancelFavour and addFavour share BackUserPraiseRequest but have separate response types.
         * collectUser and cancelCollectUser share both their request and response types.
         */
        @ThorApi(scope = "ares", name = "huitouke.cancelFavour", version = "1.0")
        void cancelFavour(BackUserPraiseRequest request, ThorCallback<BackUserCancelPraiseResponse> callback);

        @ThorApi(scope = "ares", name = "collect.cancelCollectUser", version = "1.0")
        void cancelCollectUser(BuyerTipsFollowRequest request, ThorCallback<BuyerTipsFollowResponse> callback);

        /**
         * 帖子权限设置
         */
        @ThorApi(scope = "community", name = "buyerExperience.setPrivacy", version = "1.0")
        void setPrivacy(BuyerTipsPrivacyRequest request,ThorCallback<BuyerTipsPrivacyResponse> callback);

        /**
         * Has no callback parameter, so the caller gets no result or error back from this call.
         */
        @ThorApi(scope = "mclaren", name = "deduct.cpc", version = "1.0")
        void deductCpc(DeductCpcRequest request);


        @ThorApi(scope = "ares", name = "huitouke.addFavour", version = "1.0")
        void addFavour(BackUserPraiseRequest request, ThorCallback<BackUserPraiseResponse> callback);


        @ThorApi(scope = "ares", name = "collect.collectUser", version = "1.0")
        void collectUser(BuyerTipsFollowRequest request, ThorCallback<BuyerTipsFollowResponse> callback);
}
