/*
 * Declares the remote recommendation, coupon, item feedback and ad charging calls as void
 * interface methods. Each ThorApi annotation names the remote method, its version and its scope,
 * and results come back through the callback argument. recommend.guessULike is declared at
 * versions 1.0, 1.4 and 1.7 with different request and callback types, so the Java method chosen
 * decides which version is sent. deductCpc is overloaded for a plain callback and a lifecycle
 * callback under the same annotation.
 */
package com.jalnelix.android.wdb.business.common.recommend.thor;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.wdb.business.common.recommend.model.request.FetchShopCouponReq;
import com.jalnelix.android.wdb.business.common.recommend.model.request.GuessYouLikeReq;
import com.jalnelix.android.wdb.business.common.recommend.model.response.FetchShopCouponResp;
import com.jalnelix.android.wdb.business.common.recommend.model.response.MicroDetailItemResp;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendResp;
import com.jalnelix.android.wdb.business.ui.biz.recommend.TopRecommendResp;

import java.util.HashMap;

public interface WarLockTradeService {

    /**
     * Interface fields are implicitly public static final constants, which lets the annotations
     * below use them. Editing either value changes the version that the matching guessYouLike
     * method sends.
     */
    String version14 = "1.4";
    /**
     * Only guessYouLikeNewest uses this value; the 1.0 variant writes its version inline.
     */
    String versionNewest = "1.7";

    /**
     * 推荐列表 ver 1.4
     */
    @ThorApi(
            name = "recommend.guessULike",
            version = version14,
            scope = "warlock")
    void guessYouLikeV1(GuessYouLikeReq param, ThorCallback<? extends RecommendResp> callback);

    /**
     * 推荐列表 ver 1.7
     */
    @ThorApi(
            name = "recommend.guessULike",
            version = versionNewest,
            scope = "warlock")
    void guessYouLikeNewest(GuessYouLikeReq param, ThorCallback<? extends RecommendResp> callback);

    /*********************************中台**********************************/

    /**
     * 发放用户红包或者优惠券
     *
     * @param fetchShopCouponReq
     * @param callback
     */
    @ThorApi(name = "fetchShopCoupon", version = "1.0", scope = "vmpcoupon")
    void fetchShopCoupon(FetchShopCouponReq fetchShopCouponReq, ThorCallback<FetchShopCouponResp> callback);

    /**
     * 商品feedback
     */
    @ThorApi(name = "itemFeedback.items", scope = "warlock", version = "1.0")
    void itemFeedbackItems(HashMap<String, Object> paramsMap, ThorCallback<RecommendResp> callback);


    /**
     * 商品feedback
     */
    @ThorApi(name = "itemFeedback.card", scope = "warlock", version = "1.0")
    void itemFeedbackCard(HashMap<String, Object> paramsMap, ThorCallback<RecommendResp> callback);

    /**
     * 商品列表
     *
     * @param paramsMap 可以为空
     * @param callback
     */
    @ThorApi(name = "recommend.userPreferData", scope = "warlock", version = "1.0")
    void userPreferData(HashMap<String, Object> paramsMap, ThorCallback<RecommendResp> callback);

    /**
     * 商品推荐
     *
     * @param paramsMap 可以为空
     * @param callback
     */
    @ThorApi(name = "recommend.guessULike", scope = "warlock", version = "1.0")
    void recommends(HashMap<String, Object> paramsMap, ThorCallback<TopRecommendResp> callback);

    /**
     * 相似推荐
     *
     * @param paramsMap 可以为空
     * @param callback
     */
    @ThorApi(name = "recommend.similarItems", scope = "warlock", version = "1.0")
    void similarRecommends(HashMap<String, Object> paramsMap, ThorCallback<RecommendResp> callback);


    /**
     * 扣费
     */
    @ThorApi(name = "deduct.cpc", scope = "mclaren", version = "1.0")
    void deductCpc(HashMap<String, Object> paramsMap, ThorCallback<Boolean> callback);

    /**
     * This overload has the same remote name, scope and version as the one above. The static type
     * of the callback argument selects between them.
     */
    @ThorApi(name = "deduct.cpc", scope = "mclaren", version = "1.0")
    void deductCpc(HashMap<String, Object> paramsMap, ThorLifecycleCallback<Boolean> callback);

    /**
     * This call returns MicroDetailItemResp, the response type whose Item the main picture pager
     * reads. Like the second deductCpc, it takes a lifecycle callback.
     */
    @ThorApi(name = "recommend.microDetailItems", scope = "warlock", version = "1.0")
    void microDetailItems(HashMap<String, Object> paramsMap, ThorLifecycleCallback<MicroDetailItemResp> callback);

}
