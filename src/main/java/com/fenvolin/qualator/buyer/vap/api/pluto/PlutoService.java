/*
 * Declares VAP calls in the "pluto" scope for recommendations, all bound by @Api to the
 * "recommend" API at version 1.0. The request type and callback type tell the calls apart.
 */
package com.fenvolin.qualator.buyer.vap.api.pluto;

import com.alibaba.fastjson.JSONObject;
import com.fenvolin.qualator.buyer.model.RecommendTagsBean;
import com.fenvolin.qualator.buyer.request.RecommendRequest;
import com.fenvolin.qualator.buyer.request.SubUnLikeShopRequest;
import com.jalnelix.vap.android.Api;
import com.jalnelix.vap.android.Callback;

/**
 * 猜你喜欢 相关service
 */
public interface PlutoService {
    /**
     * Differs from the next overload only in callback type, so the caller's callback class picks
     * the overload.
     */
    @Api(scope = "pluto", name = "recommend", version = "1.0")
    public void getRecommendTags(RecommendRequest requet, Callback<RecommendTagsBean> callback);

    /** The same API, answered to the older pages' callback (the tag guide sends the tags picked). */
    @Api(scope = "pluto", name = "recommend", version = "1.0")
    public void getRecommendTags(RecommendRequest request, com.qualator.network.vap.core.BaseVapCallback<RecommendTagsBean> callback);

    /**
     * Sends a SubUnLikeShopRequest to the same "recommend" API and returns the raw JSON object.
     */
    @Api(scope = "pluto", name = "recommend", version = "1.0")
    public void subUnLikeShop(SubUnLikeShopRequest request, Callback<JSONObject> callback);
}
