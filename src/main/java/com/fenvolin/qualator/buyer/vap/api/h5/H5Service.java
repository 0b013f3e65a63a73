/*
 * Declares VAP calls for the buyer app id, each bound by @Api to a scope, name and version, with
 * the request object sent and the typed result delivered to the callback. Seller story goes to the
 * "ares" scope, and native collection goes to "h5collector".
 */
package com.fenvolin.qualator.buyer.vap.api.h5;

import com.fenvolin.qualator.buyer.model.shop.WDSellerStoryResponse;
import com.fenvolin.qualator.buyer.request.h5.CollectRequest;
import com.fenvolin.qualator.buyer.request.normalshop.WDSellerStoryRequest;
import com.jalnelix.android.wdb.business.common.network.callback.BaseVapCallback;
import com.jalnelix.vap.android.Api;
import com.jalnelix.vap.android.AppId;
import com.jalnelix.vap.android.Callback;

@AppId("com.fenvolin.qualator.buyer")
public interface H5Service {
    @Api(scope = "ares", name = "shop.getSellerStory", version = "1.0")
    void getSellerStory(WDSellerStoryRequest request, Callback<WDSellerStoryResponse> callback);

    /**
     * Uses version 2.0 of the collector API; BaseVapCallback is the response type here.
     */
    @Api(scope = "h5collector",name = "web.collectnative",version = "2.0")
    void collect(CollectRequest request, Callback<BaseVapCallback> callback);

}
