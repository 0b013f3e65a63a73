/*
 * Declares two remote calls as interface methods. Each takes a request model and hands back its
 * typed result, or a failure, through a Callback rather than a return value. The @Api annotation
 * on each method gives the endpoint name, scope and version.
 */
package com.jalnelix.transaction.vap.commonserver;

import com.jalnelix.transaction.vap.commonserver.model.GetItemInfoAreaResp;
import com.jalnelix.transaction.vap.commonserver.model.GetItemInfoReq;
import com.jalnelix.transaction.vap.commonserver.model.PayReduceRequest;
import com.jalnelix.transaction.vap.commonserver.model.PayReduceResponse;
import com.jalnelix.vap.android.Api;
import com.jalnelix.vap.android.Callback;

/**
 * The two methods use different scopes, "ares" and "medusa", under version 1.0.
 */
public interface AreasServerService {

    /**
     * Ares 端的商品信息
     * @param req
     * @param callback
     */
    @Api(name = "item.getItemDetail", scope = "ares", version = "1.0")
    void getItemInfo(GetItemInfoReq req, Callback<GetItemInfoAreaResp> callback);

    /**
     * Medusa 端的分享立减信息
     * @param req
     * @param callback
     */
    @Api(name = "shareDeduce.getShareAddress", scope = "medusa", version = "1.0")
    void getPayReduceInfo(PayReduceRequest req, Callback<PayReduceResponse> callback);
}
